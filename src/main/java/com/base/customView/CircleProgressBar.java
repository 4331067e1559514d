/*
 * Paints a full grey ring and, over it, a blue arc whose sweep comes from the progress field.
 * setProgress either stores the new value and redraws at once, or runs a ValueAnimator. Each frame
 * of that animator writes the field and invalidates, so onDraw paints whatever value the latest
 * frame left.
 */
package com.base.customView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose coloured arc, clockwise from the top, shows a progress from 0 to 100.
 */
public class CircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    private ValueAnimator animator;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Moves the arc to progress (0-100) over durationMs milliseconds; 0 moves it at once. */
    public void setProgress(float progress, int durationMs) {
        // Cancelling the running animator first keeps its update listener from writing frames
        // toward the old target over the new one.
        if (animator != null) {
            animator.cancel();
        }
        if (durationMs > 0) {
            // The animation starts from the value drawn now, so a call made mid-animation carries
            // on from where the arc stands instead of jumping.
            animator = ValueAnimator.ofFloat(this.progress, progress);
            animator.setDuration(durationMs);
            animator.addUpdateListener(a -> {
                this.progress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            this.progress = progress;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is 4 dp and is drawn centred on the oval's edge. Insetting by a whole stroke
        // keeps it inside the view: at density 2 the stroke is 8 px, and a 100 px view gets an
        // oval from 8 to 92.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.rgb(220, 220, 220));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(33, 150, 243));
        // -90 degrees is twelve o'clock. For example, progress 25 sweeps 360 * 25 / 100 = 90
        // degrees, a quarter ring ending at three o'clock.
        canvas.drawArc(oval, -90, 360 * progress / 100, false, paint);
    }
}
