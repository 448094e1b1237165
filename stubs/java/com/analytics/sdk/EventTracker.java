// Stand-in for the outside analytics service (no registry serves it; the app also named it
// com.a.a.c and com.mobile.analytics.AnalyticsAgent): only the members this app calls. It keeps what
// it is given in a small in-memory record (the last MAX_RECORDS entries) and logs each entry.
package com.analytics.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventTracker {

    public enum Mode { E_DUM_NORMAL }

    /** One call as the service received it; value is null where the call has none. */
    public static final class Record {
        public final String kind;
        public final String name;
        public final Map<String, String> params;
        public final Integer value;

        Record(String kind, String name, Map<String, String> params, Integer value) {
            this.kind = kind;
            this.name = name;
            this.params = params;
            this.value = value;
        }

        @Override
        public String toString() {
            return kind + " " + name + (params == null ? "" : " " + params) + (value == null ? "" : " value=" + value);
        }
    }

    private static final int MAX_RECORDS = 500;
    private static final List<Record> records = new ArrayList<>();

    private EventTracker() {
    }

    public static void init(Context context, Mode mode) {
        record("init", mode.name(), null, null);
    }

    public static void onResume(Context context) {
        record("resume", context.getClass().getName(), null, null);
    }

    public static void onPause(Context context) {
        record("pause", context.getClass().getName(), null, null);
    }

    public static void onPageStart(String pageName) {
        record("pageStart", pageName, null, null);
    }

    public static void onPageEnd(String pageName) {
        record("pageEnd", pageName, null, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        record("event", eventId, params, null);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> params, int value) {
        record("event", eventId, params, value);
    }

    /** A copy of what was recorded, oldest first. */
    public static synchronized List<Record> getRecords() {
        return new ArrayList<>(records);
    }

    private static synchronized void record(String kind, String name, Map<String, String> params, Integer value) {
        Record entry = new Record(kind, name, params == null ? null : Collections.unmodifiableMap(new HashMap<>(params)), value);
        if (records.size() == MAX_RECORDS) {
            records.remove(0);
        }
        records.add(entry);
        Log.d("EventTracker", entry.toString());
    }
}
