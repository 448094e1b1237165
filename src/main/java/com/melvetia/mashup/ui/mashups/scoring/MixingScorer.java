/*
 * Scores a player's taps against cue points in a mashup. recordTap takes the absolute distance
 * between a tap and the cue start, stores it in offsets, passes it to both trackers and returns a
 * per-tap score from scoreFor. AccuracyTracker keeps the best scoreFor result for each cue, and
 * MixingTracker counts the cues hit within closeOffset. Each tracker is worth half of 10000
 * points, spread evenly over totalMixes cues. Both trackers are inner classes, so they read this
 * scorer's totalMixes, thresholds and scoreFor, and the public scores add their truncated int
 * results.
 */
package com.melvetia.mashup.ui.mashups.scoring;

import com.melvetia.mashup.helpers.Logger;
import com.melvetia.mashup.ui.mashups.MashupsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixingScorer {

    public static int offsetWindow = 300;
    public static long mercyDelayMs = 200;
    /**
     * Computed from the static offsetWindow when each instance is built, so changing offsetWindow
     * only affects scorers created afterwards; with 300 this is 100 and missOffset is 300.
     */
    private int perfectOffset = offsetWindow / 3; // If you're within a third your perfect
    private int missOffset = offsetWindow;  // If you're within the offset window of a cue then you still get points
    /**
     * Strict upper bound for MixingTracker to count a cue as mixed; it does not follow
     * offsetWindow.
     */
    private int closeOffset = 200;

    private double perfectScore = 100.0;
    private double goodScore = 80.0;
    private double okScore = 70.0;
    private double weakScore = 60.0;
    private double poorScore = 30.0;

    private final double totalMixes;
    private List<Long> offsets = new ArrayList<>();

    private ScoreTracker mixingTracker;

    public int currentScore() {
        return this.mixingTracker.currentScore() + this.accuracyTracker.currentScore();
    }

    public int totalScore() {
        return this.mixingTracker.totalScore() + this.accuracyTracker.totalScore();
    }

    /**
     * Returns the field itself rather than a copy, so callers see offsets added by later taps.
     */
    public List<Long> getOffsets() {
        return offsets;
    }

    private ScoreTracker accuracyTracker;

    /**
     * Each tracker divides its 5000-point share by totalMixes, so with 4 cues one cue is worth
     * 1250 points.
     */
    public MixingScorer(double totalMixes) {
        this.totalMixes = totalMixes;
        this.mixingTracker = new MixingTracker();
        this.accuracyTracker = new AccuracyTracker();
    }

    public double recordTap(MashupsActivity.CuePoint cuePoint, long userPushTime) {

        // how much off from that song
        long cuePointTime = cuePoint.mainSongPositionStart;
        // The absolute value makes early and late taps score alike, while the log below prints the
        // signed difference, which is positive when the tap came before the cue.
        long offset = Math.abs(cuePointTime - userPushTime);
        this.offsets.add(offset);

        // Both trackers key their maps by the cue start, so repeated taps on one cue compete for a
        // single entry.
        mixingTracker.record(cuePoint.mainSongPositionStart, offset);
        accuracyTracker.record(cuePoint.mainSongPositionStart, offset);
        Logger.logDebug("User tapped song position " + userPushTime +
                "\tcue_pos (actual cue point time) " + cuePoint.mainSongPositionStart +
                "\toffset " + (cuePoint.mainSongPositionStart - userPushTime));
        return scoreFor(offset);
    }


    /**
     * Maps an offset to a 0 to 100 score: up to perfectOffset gives 100, up to missOffset falls
     * linearly from goodScore to okScore, and anything beyond gives 0. With the defaults, offset
     * 200 gives (300 - 200) / 200 = 0.5 and 70 + 0.5 * 10 = 75; offset 300 gives 70, and offset
     * 101 gives just under 80.
     */
    private double scoreFor(double offset) {
        double score = 0.0;
        if (offset <= perfectOffset) {
            score = 100.0;
        } else if (offset <= missOffset) {
            int diff = missOffset - perfectOffset;
            double percentOfScorableOffSet = Math.abs(missOffset - offset) / diff;
            double scorableScore = goodScore - okScore;
            score = okScore + percentOfScorableOffSet * scorableScore;
        } else {
            Logger.logWarning("offset is soo large : " + offset);
        }

        return score;
    }

    /**
     * Tracks a score. Each instance computes how much weight to give to its own score
     */
    public abstract class ScoreTracker {

        public Map<Long, Double> scores;
        public double weight;
        public double maxScore;

        public ScoreTracker(double weight) {
            // With a weight of 0.5 for both trackers, each can reach 5000, for a combined maximum
            // of 10000.
            this.maxScore = 10000;
            this.weight = weight;
            this.scores = new HashMap<>();
        }

        public abstract void record(long mixingOpportunityTime, double offset);

        public abstract int totalScore();

        public abstract int currentScore();
    }


    public class AccuracyTracker extends ScoreTracker {
        public AccuracyTracker() {
            super(0.5);
        }

        public void record(long mixingOpportunityTime, double offset) {
            double scoreFor = scoreFor(offset);
            // Only the best attempt on a cue counts, so a later and worse tap leaves the stored
            // score unchanged.
            if (this.scores.containsKey(mixingOpportunityTime)) {
                double existingScore = this.scores.get(mixingOpportunityTime);
                if (scoreFor > existingScore) {
                    this.scores.put(mixingOpportunityTime, scoreFor);
                }
            } else {
                this.scores.put(mixingOpportunityTime, scoreFor);
            }
            Logger.logInfo("Accuracy score " + this.scores);
        }

        /**
         * Adds each cue's best score as a fraction of pointPerMix. With totalMixes 4, pointPerMix
         * is 1250, and a cue scored 75 adds 937.5. Zero scores are skipped, which leaves the sum
         * the same.
         */
        public int totalScore() {
            // scores are out of 100
            double weightedMaxScore = (int) (maxScore * weight);

            double pointPerMix = weightedMaxScore / totalMixes;
            double score = 0;

            for (Map.Entry<Long, Double> e : this.scores.entrySet()) {
                if (e.getValue() != 0) {
                    double currentOutOf100 = e.getValue() / 100;
                    score = score + currentOutOf100 * pointPerMix;
                }
            }
            Logger.logInfo("Total accuracy score is " + (int) score);
            return (int) score;
        }

        /**
         * Same sum as totalScore with extra logging; both cover only the cues tapped so far.
         */
        public int currentScore() {

            // scores are out of 100
            double weightedMaxScore = (int) (maxScore * weight);

            double pointPerMix = weightedMaxScore / totalMixes;
            double score = 0;

            for (Map.Entry<Long, Double> e : this.scores.entrySet()) {
                if (e.getValue() != 0) {
                    double currentOutOf100 = e.getValue() / 100;
                    score = score + currentOutOf100 * pointPerMix;
                }
            }
            Logger.logInfo("accuracy scores " + this.scores);
            Logger.logInfo("Current accuracy score is " + (int) score);
            return (int) score;
        }
    }

    /**
     * If they are within closeOffset of a mixing opportunity, then they get a point
     */
    public class MixingTracker extends ScoreTracker {

        public MixingTracker() {
            super(0.5);
        }

        /**
         * Stores only the first tap on a cue that lands strictly under closeOffset, and later taps
         * on a stored cue are ignored. A first tap at 200 or more stores nothing, so a later,
         * closer tap can still count. Only the number of entries affects the score.
         */
        public void record(long mixingOpportunityTime, double offset) {
            if (!this.scores.containsKey(mixingOpportunityTime)) {
                if (offset < closeOffset) {
                    this.scores.put(mixingOpportunityTime, offset);
                }
            }
        }

        public int totalScore() {
            return score();
        }

        public int currentScore() {
            return score();
        }

        /**
         * Scales 5000 by the share of cues mixed: 3 of 4 cues gives 5000 * 0.75 = 3750, truncated
         * to an int.
         */
        private int score() {
            // weight this component
            double yourMixingScoreMax = this.maxScore * this.weight;
            double totalMixingScoreMax = totalMixes;
            double scoredMixingOpportunities = this.scores.size();
            double yourMixingScore = yourMixingScoreMax *
                    (scoredMixingOpportunities / totalMixingScoreMax);

            Logger.logInfo("Mixing Score max : " + yourMixingScoreMax);
            Logger.logInfo("Total mixing opportunities : " + totalMixingScoreMax);
            Logger.logInfo("Executed mixes : " + scoredMixingOpportunities);
            Logger.logInfo("Current mixing score is " + yourMixingScore);
            return (int) yourMixingScore;
        }
    }
}
