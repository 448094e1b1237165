/*
 * Draws one cubic Bézier curve from a start point to an end point through two control points as a
 * rounded, anti-aliased dashed stroke whose dashes appear to crawl along it. Each draw shifts the
 * dash phase by 2 dp and schedules another draw 50 ms later, so the view keeps redrawing itself.
 * Missing start or end points get defaults once the size is known; the control points have no
 * default and must be supplied.
 */
package com.melvetia.mashup.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.ColorInt;
import android.view.View;

import com.melvetia.mashup.helpers.ViewUtils;

public class DashedCurveView extends View {
    // Controller points for bezier
    float[] startPoint;
    float[] controlPoint1;
    float[] controlPoint2;
    float[] endPoint;
    int strokeWidth = 10;
    /**
     * Dash length 30 px and gap 25 px, in pixels and not dp.
     */
    float[] dashIntervals = {30, 25};
    int frameDelay = 50;
    float phase = 0;
    float phaseStep;
    Paint paint;
    Path path;
    int color;
    int viewWidth;
    int viewHeight;
    private Context context;

    /**
     * The end point comes before the start point in the parameters; either one may be null to use
     * the corner defaults from onSizeChanged.
     */
    public DashedCurveView(Context context, float[] endPoint, float[] startPoint,
                           float[] controlPoint1, float[] controlPoint2, @ColorInt int color) {
        super(context);
        this.context = context;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
        this.color = color;
        initPaint();
    }

    private void initPaint() {
        path = new Path();
        paint = new Paint();
        paint.setColor(color);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        phaseStep = ViewUtils.dpToPixels(context, 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;

        // Defaults are inset by stroke width plus 5 px from the corners; for example, a 200x100
        // view gets the end at (185, 15), top right, and the start at (15, 85), bottom left.
        if (endPoint == null)
            endPoint = new float[]{viewWidth - (strokeWidth + 5), strokeWidth + 5};

        if (startPoint == null)
            startPoint = new float[]{strokeWidth + 5, viewHeight - (strokeWidth + 5)};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        phase += phaseStep;
        // A new effect is needed for each frame because a DashPathEffect's phase is fixed when it
        // is created.
        paint.setPathEffect(new DashPathEffect(dashIntervals, phase));

        path.moveTo(startPoint[0], startPoint[1]);
        path.cubicTo(controlPoint1[0], controlPoint1[1], controlPoint2[0], controlPoint2[1], endPoint[0], endPoint[1]);

        canvas.drawPath(path, paint);
        // Resetting the path keeps the next frame from appending a second copy of the curve.
        path.reset();
        postInvalidateDelayed(frameDelay);
    }
}
