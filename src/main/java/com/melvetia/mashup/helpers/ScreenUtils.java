package com.melvetia.mashup.helpers;

import android.content.Context;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * The width of the screen in pixels, in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        // Follows rotation, so read it again after a configuration change.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
