/*
 * on is the logical state and position is where the knob is drawn. setOn sets on at once, then
 * moves position either directly or through an animator whose frames invalidate. A tap reaches
 * performClick because the view is clickable; it toggles with animation and then notifies the
 * listener. onDraw colours the track from on and places the knob from position.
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
 * An on/off switch: a rounded track, green when on and grey when off, with a white knob. A tap
 * toggles it and tells the listener; setOn only moves it.
 */
public class ShSwitchView extends View {

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean on;
    /** Knob position from 0 (off, left) to 1 (on, right). */
    private float position;
    private ValueAnimator animator;
    private OnSwitchStateChangeListener listener;

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Being clickable lets View's own touch handling turn a tap into performClick.
        setClickable(true);
    }

    public void setOn(boolean on) {
        setOn(on, false);
    }

    public void setOn(boolean on, boolean animated) {
        // on changes before the knob moves, so the track colour switches at the start while the
        // knob is still sliding.
        this.on = on;
        if (animator != null) {
            animator.cancel();
        }
        float target = on ? 1f : 0f;
        if (animated) {
            // The slide starts from the knob's current position, so reversing a switch mid-slide
            // continues smoothly instead of jumping to an end.
            animator = ValueAnimator.ofFloat(position, target);
            animator.addUpdateListener(a -> {
                position = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            position = target;
            invalidate();
        }
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The listener receives the new state, which setOn has already stored.
        setOn(!on, true);
        if (listener != null) {
            listener.onSwitchStateChange(on);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The wanted size is 51 by 31 dp, which resolveSize fits to the parent's limits.
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec),
                resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2;
        track.set(0, 0, getWidth(), height);
        paint.setColor(on ? Color.rgb(76, 217, 100) : Color.rgb(200, 200, 200));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob centre runs from radius to width minus radius. For example, a 102 by 62 px view
        // puts it at x 31 when off and 31 + 40 = 71 when on, with a knob radius of 0.85 * 31 =
        // 26.35 px.
        canvas.drawCircle(radius + position * (getWidth() - height), radius, radius * 0.85f, paint);
    }
}
