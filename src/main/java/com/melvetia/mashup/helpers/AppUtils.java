package com.melvetia.mashup.helpers;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import java.util.Locale;

/**
 * Small app-wide helpers the screens call.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Milliseconds as m:ss, e.g. 185000 becomes "3:05".
     */
    public static String formatDuration(long millis) {
        // Integer division drops the rest, so 59999 ms shows "0:59"; minutes do not roll into
        // hours, so 3725000 ms is "62:05".
        long totalSeconds = millis / 1000;
        // Locale.US keeps the digits ASCII whatever the device's locale.
        return String.format(Locale.US, "%d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * Every screen of the game plays music, so the volume keys control the music stream.
     */
    public static void onActivityResume(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * The game's timing rests on animations. When the device's animator duration scale is switched
     * off, animators end at once; this sets the process's scale back to 1.
     */
    public static void resetAnimatorDurationScale(Context context) {
        // A missing setting counts as 1, which leaves the scale alone.
        float scale = Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        if (scale != 1f) {
            try {
                // setDurationScale is not public API, so it is reached by reflection; if it cannot
                // be called, the failure is only logged.
                ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 1f);
            } catch (Exception e) {
                Logger.logInfoWithError(e, "Could not reset the animator duration scale");
            }
        }
    }
}
