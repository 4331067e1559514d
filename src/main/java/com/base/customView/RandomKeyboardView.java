/*
 * keys holds the label of each of the twelve cells in row-major order, and keyAt, onDraw and
 * setRandomFlag all index it the same way. setRandomFlag refills only the ten digit cells. A touch
 * goes through keyAt to a cell index: ACTION_DOWN records and highlights it, ACTION_UP hands that
 * cell's label to the listener if the finger lifts on the same cell, and ACTION_CANCEL clears the
 * highlight.
 */
package com.base.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A keypad of four rows of three keys: the digits 0-9, with "*" and "#" left and right of the
 * bottom row. setRandomFlag(true) shuffles the digits over their places. A tap on a key hands its
 * text to the OnKeyListener.
 */
public class RandomKeyboardView extends View {

    /**
     * Receives the label of the tapped key: a digit, "*" or "#".
     */
    public interface OnKeyListener {
        void onKey(String content);
    }

    private static final int COLUMNS = 3;
    private static final int ROWS = 4;
    /**
     * Indexes of "*" and "#" in keys, the left and right cells of the bottom row; setRandomFlag
     * never writes them.
     */
    private static final int STAR = 9;
    private static final int HASH = 11;

    /**
     * Index i is row i / 3 and column i % 3, so index 10 is the bottom middle cell.
     */
    private final String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cell = new RectF();
    /**
     * Index of the cell touched at ACTION_DOWN, or -1 when no cell is pressed.
     */
    private int pressed = -1;
    private OnKeyListener listener;

    public RandomKeyboardView(Context context) {
        this(context, null);
    }

    public RandomKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRandomFlag(boolean random) {
        // Digits fill the ten non-symbol cells in list order, so setRandomFlag(false) restores 1
        // to 9 with 0 in cell 10. With the flag set, each call draws a new arrangement.
        List<String> digits = new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0"));
        if (random) {
            Collections.shuffle(digits);
        }
        for (int i = 0, d = 0; i < keys.length; i++) {
            if (i != STAR && i != HASH) {
                keys[i] = digits.get(d++);
            }
        }
        invalidate();
    }

    public void setOnKeyListener(OnKeyListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int key = keyAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = key;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A tap counts only when the lift lands on the pressed cell, so sliding to another
                // key sends nothing. A lift outside the view gives -1 and never sends.
                if (key == pressed && key >= 0 && listener != null) {
                    listener.onKey(keys[key]);
                }
                pressed = -1;
                invalidate();
                // Reports the handled touch as a click, as Android expects of views that take
                // their own touches.
                performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = -1;
                invalidate();
                break;
            default:
                break;
        }
        // Returning true for ACTION_DOWN is what makes the view receive the later UP and CANCEL
        // events of the gesture.
        return true;
    }

    private int keyAt(float x, float y) {
        // Without this check, a touch at y equal to the height would map to row 4 and an index
        // past the end of keys.
        if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
            return -1;
        }
        // For example, in a 300 by 400 px view, a touch at (250, 350) gives row (int)(350 * 4 /
        // 400) = 3 and column (int)(250 * 3 / 300) = 2, so index 11, "#".
        return (int) (y * ROWS / getHeight()) * COLUMNS + (int) (x * COLUMNS / getWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 96 by 56 dp per key: at density 2 that is 576 by 448 px, which resolveSize then
        // fits to the parent's limits.
        setMeasuredDimension(resolveSize((int) (COLUMNS * 96 * density), widthMeasureSpec),
                resolveSize((int) (ROWS * 56 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / (float) COLUMNS;
        float height = getHeight() / (float) ROWS;
        float gap = 2 * getResources().getDisplayMetrics().density;
        paint.setTextSize(height * 0.45f);
        for (int i = 0; i < keys.length; i++) {
            float left = (i % COLUMNS) * width;
            float top = (i / COLUMNS) * height;
            // Each cell is inset by gap on every side, leaving 4 dp between neighbouring keys.
            cell.set(left + gap, top + gap, left + width - gap, top + height - gap);
            paint.setColor(i == pressed ? Color.rgb(190, 190, 190) : Color.rgb(240, 240, 240));
            canvas.drawRoundRect(cell, gap * 3, gap * 3, paint);
            paint.setColor(Color.BLACK);
            // ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down until the glyphs sit centred in the cell.
            canvas.drawText(keys[i], cell.centerX(), cell.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
