package com.parse;

import android.content.Intent;

/** Stand-in for Parse analytics, which needs a Parse server: app opens go nowhere. */
public class ParseAnalytics {
    /**
     * Records nothing, whereas Parse reports each app open to its server.
     */
    public static void trackAppOpened(Intent intent) {
    }
}
