/*
 * Draws a white arc of 270 degrees that turns by 8 degrees on each frame, and keeps redrawing
 * itself while it is visible.
 */
package ru.pelvaFen.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A turning arc: work in progress of unknown length.
 */
public class ProgressBarCircularIndeterminate extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mAngle;

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        // 4 dp, converted with the screen density; at density 3 the stroke is 12 px.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth();
        // Inset by the stroke width so the stroke, which is centred on the arc's path, is not cut
        // off at the view's edges.
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mBounds, mAngle, 270, false, mPaint);
        // Advances the start angle for the next frame, wrapping at 360: 352 becomes 0.
        mAngle = (mAngle + 8) % 360;
        // Each draw schedules the next frame, so the loop stops once the view is not VISIBLE and
        // starts again only on a later redraw.
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }
}
