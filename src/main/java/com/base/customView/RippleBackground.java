/*
 * startRippleAnimation runs an endless, linear 0-to-1 animator over 3 s, and its frames store
 * phase and invalidate. onDraw turns phase into three staggered circles. A non-null animator also
 * serves as the running flag: stopRippleAnimation nulls it and redraws, so onDraw paints no rings.
 */
package com.base.customView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * A layout that, while its animation runs, draws rings growing from its centre and fading out
 * behind its children.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLES = 3;
    private static final long DURATION_MS = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /** Animation progress from 0 to 1; ripple i is a third of a cycle behind ripple i - 1. */
    private float phase;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A RelativeLayout by default skips its own onDraw; the rings need it to run.
        setWillNotDraw(false);
        paint.setColor(Color.rgb(33, 150, 243));
    }

    public void startRippleAnimation() {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    public boolean isRippleAnimationRunning() {
        return animator != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator == null) {
            return;
        }
        // Rings grow to half the view's shorter side, so they stay inside the view.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RIPPLES; i++) {
            // Offsets of a third give evenly spaced rings. At phase 0.5 the fractions are 0.5,
            // 0.833 and (0.5 + 0.667) % 1 = 0.167, and each ring wraps to radius 0 after reaching
            // the edge.
            float fraction = (phase + (float) i / RIPPLES) % 1f;
            // Opacity falls linearly with size, from 160 at the centre to 0 at full radius;
            // fraction 0.5 gives 80.
            paint.setAlpha((int) (160 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
        }
    }
}
