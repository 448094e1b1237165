package com.melvetia.mashup.helpers;

import android.text.TextUtils;
import android.widget.TextView;

public final class EllipsizeHelper {

    private EllipsizeHelper() {
    }

    /**
     * A title that does not fit is cut at the end with an ellipsis on its one line, instead of
     * wrapping or being clipped.
     */
    public static void fixEllipsis(TextView textView) {
        // The end ellipsis needs a line limit, so one line is set first.
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }
}
