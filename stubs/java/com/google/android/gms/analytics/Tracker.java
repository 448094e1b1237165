// Stand-in for Google Analytics' Tracker (the served play-services-analytics does not resolve here):
// only the members this app calls. Each hit sent is completed with the current screen name, kept
// in memory (the last MAX_HITS) and logged; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final int MAX_HITS = 500;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        if (hits.size() == MAX_HITS) {
            hits.remove(0);
        }
        hits.add(hit);
        Log.d("GoogleAnalytics", "hit " + hit);
    }

    /** A copy of the hits sent, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
