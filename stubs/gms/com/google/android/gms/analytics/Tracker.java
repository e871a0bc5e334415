/*
 * Stand-in for the not-served Google Analytics package (play-services-analytics): a plain local
 * class with only the members the app calls. It records nothing remote: hits are logged only.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String LOG_TAG = "Tracker";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.d(LOG_TAG, trackingId + " screen=" + screenName + " " + params);
    }
}
