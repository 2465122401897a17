package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the StartApp ad SDK's entry point (an ad service, not rebuilt here):
 * it keeps the app id and serves no ads.
 */
public class StartAppSDK {
    static String appId;

    public static void init(Context context, String id, boolean returnAds) {
        // returnAds is ignored here, while StartApp's init uses it to turn return ads on or off.
        appId = id;
    }
}
