package com.melvetia.mashup.helpers;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Google Analytics: one tracker for the app, screen views for screens and popups.
 */
public final class AnalyticsHelper {

    private static Tracker tracker;

    private AnalyticsHelper() {
    }

    /**
     * Synchronized so concurrent first calls make only one tracker.
     */
    public static synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    public static void trackScreen(String screenName) {
        // The screen name stays on the tracker, so later hits and events carry it until the next
        // trackScreen.
        getTracker().setScreenName(screenName);
        getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * A popup counts as a screen of its own while it shows.
     */
    public static void trackPopup(String popupName) {
        trackScreen(popupName);
    }

    /**
     * score is sent as the event's value; the label ties it to the session.
     */
    public static void trackSessionSummary(String gameSessionId, int score) {
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("game")
                .setAction("session_summary")
                .setLabel(gameSessionId)
                .setValue(score)
                .build());
    }
}
