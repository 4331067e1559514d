/*
 * An ImageView that draws its bitmap clipped to a ring-shaped sector, which grows clockwise from
 * the top in proportion to percent, with optional centered text. A touch sets pressed, which picks
 * the pressed image of the current pair, and updatePowerState switches to the power pair. Colors,
 * percent and start angle come from styled attributes at construction. When isPowerCircleImage is
 * false, drawing falls back to ImageView.
 */
package com.bluetooth.lock;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import config.AppConstants;

@SuppressLint("AppCompatCustomView")
public class SectorProgressView extends ImageView{

    private int bgColor;
    private int fgColor;
    private float startAngle;
    private float percent;
    boolean pressed;
    private Paint fgPaint;
    private Paint bgPaint;
    private RectF arcBounds;
    /**
     * Image resource ids for the normal, pressed and power states; setDisplayConfig replaces the
     * normal and pressed pair.
     */
    int  normalImageRes = 2131623943;
    int  pressedImageRes = 2131623945;
    int  powerImageRes = 2131623966;
    int  powerPressedImageRes = 2131623967;

    boolean  showText;
    String centerText;

    /**
     * Defaults to true, so the sector drawing is used unless setIsPowerCircleImage(false) is
     * called.
     */
    private boolean isPowerCircleImage = true;
    /**
     * Only updatePowerState sets this, and nothing in this class clears it.
     */
    private boolean powerActive = false;
    private boolean powerFlag = false;
    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pressed = false;
        showText =false;
        centerText =null;
        // The attributes are read by position: index 0 is the background color, 1 the foreground
        // color, 2 the percent and 3 the start angle.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SectorProgressView, 0, 0);

        try {
            bgColor = a.getColor(0, 0xffe5e5e5);
            fgColor = a.getColor(1, 0xffff765c);
            percent = a.getFloat(2, 0f);
            // The attribute is offset by 270, so an attribute of 0 is stored as 270; setStartAngle
            // applies the same offset.
            startAngle = a.getFloat(3, 0.0f) + 270;
        } finally {
            a.recycle();
        }
        initPaints();
    }
    @SuppressLint("ClickableViewAccessibility")
    private void bindTouchListener(){
        this.setOnTouchListener((v, event) -> onTouch(v, event));
    }
    /**
     * The arc runs from startAngle to endAngle, so it covers endAngle minus
     * startAngle. Degrees are turned into radians for cos and sin, so -90° gives the point
     * (centerX, centerY - radius), the top.
     */
    private void drawSector(Canvas canvas, float centerX, float centerY, float radius, float startAngle, float endAngle)
    {
        float startX = (float)(centerX + radius * cos(startAngle * PI / 180.0));
        float startY = (float)(centerY + radius * sin(startAngle * PI / 180.0));
        float endX = (float) (centerX + radius * cos(endAngle * PI / 180.0));
        float endY = (float) (centerY + radius * sin(endAngle * PI / 180.0));

        Path path = new Path();
        path.moveTo(centerX, centerY);
        path.lineTo(startX, startY);
        path.lineTo(endX, endY);
        RectF arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        // The outer arc sweeps endAngle minus startAngle. With percent 25 the arc runs from -90 to
        // 0, a sweep of 90 degrees.
        path.addArc(arcBounds, startAngle, endAngle - startAngle);
        //让裁剪区圆弧
        {
            //绘制内部点
            path.moveTo(centerX, centerY);
            // The inner edge sits at 0.84 of the radius, so the ring is 16% of the radius thick; a
            // radius of 100 puts the inner edge at 84.
            endX =(float) (centerX + radius * 0.84 * cos(endAngle * PI / 180.0));
            endY = (float)(centerY + radius * 0.84 * sin(endAngle * PI / 180.0));
            startX =(float) (centerX + radius * 0.84 * cos(startAngle * PI / 180.0));
            startY = (float)(centerY + radius * 0.84 * sin(startAngle * PI / 180.0));
            //先连到终止点，再连到起始点
            path.lineTo(endX,  endY);
            path.lineTo(startX, startY);
            arcBounds = new RectF(centerX -(float) (radius * 0.84), centerY -(float) (radius * 0.84), centerX +(float) (radius * 0.84), centerY + (float)( radius * 0.84));
            path.addArc(arcBounds, endAngle, 270- endAngle);
        }

        // Intersects the canvas clip with this path, so the drawBitmap that follows only paints
        // inside the sector.
        canvas.clipPath( path, Region.Op.INTERSECT );

    }
    private void initPaints() {
        bgPaint = new Paint();
        bgPaint.setColor(this.bgColor);
        fgPaint = new Paint();
        fgPaint.setColor(this.fgColor);
        bindTouchListener();
    }

    private void clearPressed(){
        pressed = false;
        invalidate();
    }

    /**
     * This always returns false so click listeners still receive the events. The 500 ms delay
     * clears pressed, and redraws, even if ACTION_UP never arrives. ACTION_CANCEL clears it as
     * ACTION_UP does; moves return without redrawing.
     */
    private boolean onTouch(View v, MotionEvent event) {
        // The 500 ms callback clears pressed even if no ACTION_UP is delivered.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            pressed = true;
            postDelayed(()-> {
                clearPressed();
            }, 500);
        }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            pressed = false;
        }else {
            return false;
        }
        v.invalidate();
        return false;
    }

    private void refresh(){
        invalidate();
        // Requests a layout pass as well as a redraw.
        requestLayout();
    }

    public int getBgColor() {
        return this.bgColor;
    }

    public int getFgColor() {
        return this.fgColor;
    }
    public boolean getIsPowerCircleImage() {
        return this.isPowerCircleImage ;
    }
    public float getPercent() {
        return this.percent;
    }
    public float getStartAngle() {
        return this.startAngle;
    }
    /**
     * Nothing is redrawn here; the new images and text take effect at the next invalidate.
     */
    public void setDisplayConfig(int normalImageRes,int pressedImageRes, boolean showText, String text) {
        this.normalImageRes =normalImageRes;
        this.pressedImageRes =pressedImageRes;
        this.showText =showText;
        this.centerText = text;
    }
    public void updatePowerState(){
        // Only switches on when AppConstants.POWER_ENABLED is true; when it is false, powerActive
        // is left unchanged.
        if( AppConstants.POWER_ENABLED) {
            powerActive =true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(this.isPowerCircleImage) {

        Paint p = new Paint();
        p.setAntiAlias(true);//抗锯齿
        p.setColor(Color.RED);
        p.setStyle(Paint.Style.STROKE);//空心
        // 清屏
        canvas.drawColor(Color.TRANSPARENT);
        Resources res = getResources();
        // The clip set in drawSector lasts until the matching restore, so it does not affect later
        // drawing.
        canvas.save();
        //需要重新加载一个图片
        Bitmap bitmapSrc = null;
        // The power images are used while powerActive is set.
        if( powerActive) {
            bitmapSrc = BitmapFactory.decodeResource(res, pressed ? powerPressedImageRes : powerImageRes );
        }else {
            bitmapSrc = BitmapFactory.decodeResource(res, pressed ? pressedImageRes : normalImageRes );
        }
        //Now we scale the bitmap to fit our view
        Matrix matrix = new Matrix();
        // Scaled to the layout params rather than the measured size, so 300×300 params with a
        // 150×150 image give a scale of 2 on each axis.
        int w = getLayoutParams().width;
        int h = getLayoutParams().height;
        matrix.postScale((float) w / (bitmapSrc.getWidth() * 1.0f), (float) h / (bitmapSrc.getHeight() * 1.0f));
        Bitmap viewBitmap = Bitmap.createBitmap(bitmapSrc, 0, 0, bitmapSrc.getWidth(), bitmapSrc.getHeight(), matrix, true);

        //draw the outer arc
            drawSector(canvas, viewBitmap.getWidth()/2, viewBitmap.getHeight()/2,  viewBitmap.getWidth()/2+6, -90 ,-90+ percent * 3.6f);
            canvas .drawBitmap(viewBitmap, 0, 0,p );
        if(showText) {
            Paint.FontMetricsInt fml = p.getFontMetricsInt();
            // Half the line height from p's font metrics is added to the center y to place the
            // text baseline.
            int offset = (fml.bottom - fml.top) / 2;
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(40);
            p.setColor(Color.BLACK);
            canvas. drawText(centerText,viewBitmap.getWidth()/2 , viewBitmap.getHeight()/2+offset, p);
        }
                canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // arcBounds is the content area inside the padding; a width of 200 with 10 padding on each
        // side gives left 10 and right 190.
        float xpad = (float)(getPaddingLeft() + getPaddingRight());
        float ypad = (float)(getPaddingBottom() + getPaddingTop());
        float ww = (float)w - xpad;
        float hh = (float)h - ypad;

        float left = (float)getPaddingLeft();
        float top = (float)getPaddingTop();
        float right = (float)getPaddingLeft() + ww;
        float bottom = (float)getPaddingTop() + hh;
        arcBounds = new RectF(left, top, right, bottom);
    }
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        refresh();

    }
    public void setFgColor(int fgColor) {
        this.fgColor = fgColor;
        refresh();
    }
    /**
     * Does not redraw; the change shows at the next invalidate.
     */
    public void setIsPowerCircleImage(boolean isPowerCircleImage) {
        this.isPowerCircleImage = isPowerCircleImage;
    }
    public void setPercent(float percent) {
        this.percent = percent;
        // Redraws only while the sector drawing is active; otherwise only the value is stored.
        if(this.isPowerCircleImage) {
            invalidate();
            requestLayout();
        }
    }
    public void setStartAngle(float startAngle) {
        // The same 270 offset as the constructor, so both paths store angles alike.
        startAngle += 270;
        this.startAngle = startAngle;
        invalidate();
        requestLayout();
    }
}
