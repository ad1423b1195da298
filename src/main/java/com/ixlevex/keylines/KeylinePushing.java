package com.ixlevex.keylines;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application. It hands out one analytics tracker for each tracker name, made on first use.
 */
public class KeylinePushing extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(trackerName.name()));
        }
        return trackers.get(trackerName);
    }
}
