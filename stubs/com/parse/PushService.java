package com.parse;

import android.app.Activity;
import android.content.Context;

/** Stand-in for Parse push, which needs a Parse server: no push ever arrives. */
public class PushService {
    /**
     * Does nothing, whereas Parse registers this activity to open when a push is tapped.
     */
    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
    }
}
