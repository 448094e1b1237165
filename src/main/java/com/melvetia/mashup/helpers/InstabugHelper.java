package com.melvetia.mashup.helpers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import com.instabug.bug.BugReporting;
import com.instabug.library.Instabug;

import org.json.JSONObject;

import java.util.Map;

/**
 * Bug reports: a small feedback button on a window, and the state of the running mix attached to
 * the report.
 */
public final class InstabugHelper {

    private InstabugHelper() {
    }

    /**
     * Puts a small "Feedback" button in the bottom corner of window; a tap invokes a bug report.
     */
    public static void attachFeedbackButton(Activity activity, Window window) {
        Button button = new Button(activity);
        button.setText("Feedback");
        button.setTextSize(10);
        button.setTextColor(Color.WHITE);
        button.setAllCaps(false);
        // Both the TextView and the View minimums are cleared, so the button shrinks to its text.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        // 6 dp, e.g. 18 px at density 3; the same value pads, rounds the corners and sets the
        // margins.
        int padding = ViewUtils.dpToPixels(activity, 6);
        button.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB: alpha 0x99 makes the grey semi-transparent.
        background.setColor(0x99333333);
        background.setCornerRadius(padding);
        button.setBackground(background);
        button.setOnClickListener(v -> BugReporting.invoke());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        // The decor view is a FrameLayout, so these params apply and the button sits above all
        // content.
        params.setMargins(padding, padding, padding, padding);
        ((ViewGroup) window.getDecorView()).addView(button, params);
    }

    /**
     * Attaches the cue points and the position of the running mix to the next bug report.
     */
    public static void setMixAttributes(Map<String, ?> preparedCuePoints, Map<String, ?> playingCuePoints, JSONObject mashupData, long elapsedMillis) {
        // String.valueOf stores "null" as text for a missing map, unlike the session id below.
        Instabug.setUserAttribute("prepared_cue_points", String.valueOf(preparedCuePoints));
        Instabug.setUserAttribute("playing_cue_points", String.valueOf(playingCuePoints));
        // Without mix data the session id attribute is set to null.
        Instabug.setUserAttribute("game_session_id", mashupData == null ? null : mashupData.optString("game_session_id"));
        Instabug.setUserAttribute("elapsed_millis", String.valueOf(elapsedMillis));
    }
}
