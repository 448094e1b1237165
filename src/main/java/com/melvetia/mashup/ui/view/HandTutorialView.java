/*
 * Shows a hand image that moves along a short straight path from the start point toward the end
 * point, restarting every second without end. setupHand first replaces the end point with the
 * point 50 dp along the start-to-end line. It then builds the animated path from the start to that
 * point, adds a separate move to the point 25 dp in, and closes it.
 */
package com.melvetia.mashup.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.v7.widget.AppCompatImageView;

import com.melvetia.mashup.R;
import com.melvetia.mashup.helpers.ViewUtils;

public class HandTutorialView extends AppCompatImageView {
    private float[] startPoint;
    private float[] endPoint;
    private Context context;

    public HandTutorialView(Context context, float[] startPoint, float[] endPoint) {
        super(context);
        this.context = context;
        this.startPoint = startPoint;
        this.endPoint = endPoint;

        setupHand();
    }

    private void setupHand() {
        setImageResource(R.drawable.img_tutorial_hand);

        float padding = ViewUtils.dpToPixels(context, 50);
        Path path = new Path();
        addPathSegment(path);
        // PathMeasure clamps the distance to the path length, so if the line is shorter than 50 dp
        // the original end point is kept.
        endPoint = getPointAlongPath(path, padding);

        path.reset();
        addPathSegment(path);
        // Because endPoint was just shortened, this second measure uses the 50 dp line and gives
        // the point 25 dp from the start.
        float[] centerPoint = getPointAlongPath(path, 0.5f * padding);
        path.moveTo(centerPoint[0], centerPoint[1]);

        path.close();
        animateAlongPath(path);
    }

    private float[] getPointAlongPath(Path path, float padding) {
        float[] result = {0f, 0f};
        PathMeasure pathMeasure = new PathMeasure(path, false);
        pathMeasure.getPosTan(padding, result, null);
        return result;
    }

    private void animateAlongPath(Path path) {
        // Animates the view's x and y together along the path, so the points are in the parent's
        // coordinates.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", "y", path);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        animator.start();
    }

    private void addPathSegment(Path path) {
        path.moveTo(startPoint[0], startPoint[1]);
        path.lineTo(endPoint[0], endPoint[1]);
    }
}
