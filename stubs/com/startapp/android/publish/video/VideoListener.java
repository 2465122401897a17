package com.startapp.android.publish.video;

/** Stand-in for StartApp's rewarded video callback (see StartAppAd in stubs/). */
public interface VideoListener {
    void onVideoCompleted();
}
