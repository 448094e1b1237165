/*
 * Tests how MixingScorer turns taps into points, using cue points built from JSON with a
 * five-second window. recordTap returns a tap's accuracy from how far it lies from the cue's
 * start, with early and late taps treated alike. Per cue, the score keeps only the best tap, and
 * getOffsets lists the distance of every tap in the order it was made.
 */
package com.melvetia.mashup.ui.mashups.scoring;

import static org.junit.Assert.assertEquals;

import com.melvetia.mashup.ui.mashups.MashupsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MixingScorerTest {

    /**
     * CuePoint is an inner class, so it needs an enclosing game instance; the activity is built
     * but never taken through its lifecycle. The cue starts at start and ends 5000 ms later.
     */
    private static MashupsActivity.CuePoint cueAt(long start) throws Exception {
        JSONObject json = new JSONObject().put("track", "vocal").put("cue_point_id", start)
                .put("main_song_position_start", start).put("main_song_position_end", start + 5000)
                .put("position_start", 0).put("position_end", 5000).put("main_song_beat_start", 0)
                .put("main_song_beat_end", 8).put("beat_start", 0).put("beat_end", 8).put("pitch_shift", 0);
        return Robolectric.buildActivity(MashupsActivity.class).get().new CuePoint(json, 2, "stem.wav", "Song");
    }

    @Test
    public void tapsScoreByTheirDistanceFromTheCueEarlyOrLate() throws Exception {
        MixingScorer scorer = new MixingScorer(10);
        MashupsActivity.CuePoint cue = cueAt(10000);
        // Taps up to 100 ms away score 100, and one just past that drops to about 80. From 75 at
        // 200 ms the score falls to 70 at 300 ms, and anything further away scores 0.
        assertEquals(100.0, scorer.recordTap(cue, 10000), 0.001);
        assertEquals(100.0, scorer.recordTap(cue, 9900), 0.001);
        assertEquals(80.0, scorer.recordTap(cue, 10101), 0.1);
        assertEquals(75.0, scorer.recordTap(cue, 9800), 0.001);
        assertEquals(75.0, scorer.recordTap(cue, 10200), 0.001);
        assertEquals(70.0, scorer.recordTap(cue, 10300), 0.001);
        assertEquals(0.0, scorer.recordTap(cue, 10301), 0.001);
    }

    @Test
    public void keepsTheBestTapPerCueAndTotalsBothShares() throws Exception {
        MixingScorer scorer = new MixingScorer(10);
        MashupsActivity.CuePoint first = cueAt(10000);
        MashupsActivity.CuePoint second = cueAt(20000);
        scorer.recordTap(first, 10250);
        // At 250 ms the accuracy lies halfway between 75 and 70, giving 72.5; 72.5 % of 500 is
        // 362.5, and the score rounds down to 362.
        assertEquals(362, scorer.currentScore());
        scorer.recordTap(first, 10050);
        scorer.recordTap(first, 10280);
        // first: best accuracy 100 of 500 points, and one executed mix of 5000 / 10
        assertEquals(1000, scorer.currentScore());
        scorer.recordTap(second, 20150);
        // second: 77.5 % of 500 and another mix
        assertEquals(1887, scorer.currentScore());
        assertEquals(1887, scorer.totalScore());
        // Every tap's distance is kept in the order made, including taps that did not become a
        // cue's best.
        assertEquals(Arrays.asList(250L, 50L, 280L, 150L), scorer.getOffsets());
    }
}
