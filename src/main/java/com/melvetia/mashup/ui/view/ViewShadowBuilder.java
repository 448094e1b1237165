/*
 * Builds a drag shadow the size of the given view, drawn by the default builder, with the touch
 * point at the view's bottom-right corner so that the shadow sits above and to the left of the
 * finger.
 */
package com.melvetia.mashup.ui.view;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

public class ViewShadowBuilder extends View.DragShadowBuilder {
    private View view;

    public ViewShadowBuilder(View view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        outShadowSize.set(view.getWidth(), view.getHeight());
        // Using width and height as the touch point puts the finger on the shadow's bottom-right
        // corner.
        outShadowTouchPoint.set(view.getWidth(), view.getHeight());
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        super.onDrawShadow(canvas);
    }
}
