package com.melvetia.mashup.helpers;

import android.content.Context;

import com.analytics.sdk.EventTracker;
import com.melvetia.mashup.ui.mashups.MashupsActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events for cue points.
 */
public final class CuePointTracker {

    private CuePointTracker() {
    }

    /**
     * Reports that a cue point's pad started filling; the value is the time in ms the player has
     * until the cue point starts.
     */
    public static void trackCuePointAppear(Context context, MashupsActivity.CuePoint cuePoint, long animationTime) {
        Map<String, String> map = new HashMap<>();
        map.put("cue_point_id", cuePoint.cuePointId);
        map.put("track", cuePoint.track);
        // The event map takes strings only, hence the deck number as text.
        map.put("deck", String.valueOf(cuePoint.deck));
        map.put("song_title", cuePoint.songTitle);
        // The event's value is an int; times up to Integer.MAX_VALUE ms pass unchanged.
        EventTracker.onEventValue(context, "cue_point_appear", map, (int) animationTime);
    }
}
