/*
 * Stand-in for Google Analytics, which is not served here: it logs what the older screens report
 * and sends nothing.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        Log.i("GoogleAnalytics", "start " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        Log.i("GoogleAnalytics", "stop " + activity.getClass().getName());
    }
}
