package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;

import com.startapp.android.publish.video.VideoListener;

/**
 * Stand-in for StartApp's ad object (an ad service, not rebuilt here). loadAd keeps the
 * kind of ad asked for; showAd shows what was loaded, once. A shown rewarded video counts
 * as watched to its end, so the video listener hears onVideoCompleted.
 */
public class StartAppAd {
    public enum AdMode { REWARDED_VIDEO }

    /** An ad is loaded when this is set; mode is null for a plain one. */
    private boolean loaded;
    private AdMode mode;
    private VideoListener videoListener;

    public StartAppAd(Context context) {
    }

    public static void showSlider(Activity activity) {
    }

    public void loadAd() {
        loadAd(null);
    }

    public void loadAd(AdMode adMode) {
        loaded = true;
        mode = adMode;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void showAd() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // Completion is reported at once with nothing shown, whereas StartApp's SDK calls
        // onVideoCompleted only after the user has watched the video through.
        if (mode == AdMode.REWARDED_VIDEO && videoListener != null) {
            videoListener.onVideoCompleted();
        }
    }
}
