/*
 * Draws one stroked arc inside the padded bounds. A negative mProgress selects the spinning mode,
 * which schedules a redraw every animation frame; any other value draws a fixed sweep from the
 * top. setProgress is the only switch between the two modes, and a negative value returns the
 * wheel to spinning.
 */
package com.ixvarex.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress indicator: an arc that grows with setProgress(0..1), or a quarter arc that
 * keeps spinning while no progress has been set.
 */
public class ProgressWheel extends View {
    private static final float SPIN_STEP_DEGREES = 6f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private float mProgress = -1f;
    private float mSpinAngle = 0f;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // 4 dp converted to pixels, so the ring looks equally thick on every density.
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
        mPaint.setColor(Color.parseColor("#00b500"));
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke straddles the arc's path, so insetting by half keeps the outer edge
        // inside the padding box.
        float inset = mPaint.getStrokeWidth() / 2;
        mArcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (mProgress < 0) {
            canvas.drawArc(mArcBounds, mSpinAngle - 90, 90, false, mPaint);
            // At 6 degrees per frame a full turn takes 60 frames; the modulo keeps the angle in
            // 0..354.
            mSpinAngle = (mSpinAngle + SPIN_STEP_DEGREES) % 360;
            postInvalidateOnAnimation();
        } else {
            // Example: progress 0.25 sweeps 90 degrees from -90 (twelve o'clock) to three o'clock;
            // 1 or more draws the full ring.
            canvas.drawArc(mArcBounds, -90, 360 * mProgress, false, mPaint);
        }
    }
}
