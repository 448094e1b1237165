package com.melvetia.mashup.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * View measuring and window helpers.
 */
public final class ViewUtils {

    /**
     * IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing these flags; the
     * LAYOUT_ flags size content as if the bars were gone, so it does not jump.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    private ViewUtils() {
    }

    /**
     * Moves view so that its centre lies on the centre of anchor; view is a child of group.
     */
    public static void alignToView(View view, View anchor, View group) {
        float[] center = getCenterInGroup(anchor, group);
        // Uses current sizes, so call it after both views are laid out; before that widths are 0.
        view.setX(center[0] - view.getWidth() / 2f);
        view.setY(center[1] - view.getHeight() / 2f);
    }

    public static double distance(float[] a, float[] b) {
        // Points are {x, y}, as getCenterInGroup returns them.
        return Math.hypot(a[0] - b[0], a[1] - b[1]);
    }

    public static int dpToPixels(Context context, float dp) {
        // Rounded to the nearest pixel: 6 dp at density 2.625 is 15.75, giving 16 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The centre of view as {x, y} in the coordinates of group, one of its ancestors.
     */
    public static float[] getCenterInGroup(View view, View group) {
        int[] viewLocation = new int[2];
        int[] groupLocation = new int[2];
        // Both are read in window coordinates, so their difference is the offset inside group
        // whatever lies between them.
        view.getLocationInWindow(viewLocation);
        group.getLocationInWindow(groupLocation);
        return new float[]{viewLocation[0] - groupLocation[0] + view.getWidth() / 2f,
                viewLocation[1] - groupLocation[1] + view.getHeight() / 2f};
    }

    /**
     * Full screen: status and navigation bars hidden until the user swipes them in.
     */
    public static void hideSystemUi(Window window) {
        window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    /**
     * Keeps the bars hidden while a dialog shows: the dialog's window takes the activity's flags
     * and is not focusable until it is up, so showing it does not bring the bars back.
     */
    public static void immersiveDialog(Dialog dialog, Activity activity) {
        Window window = dialog.getWindow();
        // Call before show(); set later, these flags do not stop the bars from returning.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        // Posted so focus returns once the window is up; without it the dialog would never get key
        // input such as the back key.
        window.getDecorView().post(() -> window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
    }
}
