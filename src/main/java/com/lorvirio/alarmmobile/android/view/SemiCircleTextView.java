package com.lorvirio.alarmmobile.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Draws a dashed elliptical arc over the text and places a bitmap on it at an angle set from a
 * 0..1 fraction.
 */
public class SemiCircleTextView extends TextView {

    private Paint mPaint;
    private RectF mBounds = new RectF();
    /**
     * Dashes and gaps of 10 pixels each, starting at phase 0.
     */
    private DashPathEffect mDashPath = new DashPathEffect(new float[] {10, 10}, 0);
    private boolean mHideBitmap = false;
    private double mAngle;

    private Bitmap mBitmap;

    public SemiCircleTextView(Context context) {
        super(context);
        initPaint();
    }

    public SemiCircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SemiCircleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6.5f);
        mPaint.setPathEffect(mDashPath);
    }

    public Bitmap getBitmap(){
        return mBitmap;
    }

    public void setBitmap(Bitmap image){
        mBitmap = image;
    }

    /**
     * Moves the bitmap below the semicircle, out of view, or back onto the arc.
     * @param hide True to hide, and false to show
     */
    public void hideBitmap(boolean hide){
        mHideBitmap = hide;
        invalidate();
    }

    /**
     * Map the percent along the semicircle arc (i.e. start of day to end of day) into
     * a specific angle.
     * @param percentAlongArc
     */
    public void setPercentageAlongArc(double percentAlongArc){
        mAngle = mapPercentToAngle(percentAlongArc);
        invalidate();
    }

    /**
     * Maps a percent of the day into a specific angle 200 to 340 because
     * those are the left and right sides of the semi circle, respectively.
     * The result is clamped to that range.
     *
     * @param percentOfDay A percent  of the day
     * @return angle
     */
    private double mapPercentToAngle(double percentOfDay){
        // How many degrees in
        // the arc
        int range = 340 - 200;

        // Example: 0.5 gives 140 * 0.5 + 200 = 270, the top of the arc; -0.2 clamps to 200 and 1.5
        // clamps to 340.
        return Math.max(200, Math.min(range * percentOfDay + 200, 340));
    }

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int halfWidth = width / 2;
        int halfHeight = height / 2;

        // Ellipse inset from the sides and extending below the view, so only its upper arc is visible
        mBounds.set(halfWidth / 4, halfHeight / 2, width - halfWidth / 4, height * 2);
        canvas.drawOval(mBounds, mPaint);

        // Later coordinates are relative to the ellipse's top-left corner, so the angle math can
        // ignore the insets.
        canvas.translate(mBounds.left, mBounds.top);

        double halfWidthEllipse = mBounds.width() / 2;
        double halfHeightEllipse = mBounds.height() / 2;

        // Point on the ellipse at the current angle
        double x = halfWidthEllipse + Math.cos(Math.toRadians(mAngle)) * halfWidthEllipse;
        // Android's y axis points down, so angles between 180 and 360 give points on the upper
        // half of the ellipse.
        double y = halfHeightEllipse + Math.sin(Math.toRadians(mAngle)) * halfHeightEllipse;

        if(mBitmap != null){
            int halfX = mBitmap.getWidth() / 2;
            int halfY = mBitmap.getHeight() / 2;
            // When hidden, the bitmap's top edge sits at the ellipse's full height, which lies
            // below the view's bottom, so it is drawn but off screen.
            canvas.drawBitmap(mBitmap, (float) (x - halfX), (mHideBitmap) ? mBounds.height() : (float) (y - halfY), mPaint);
        }
    }

}
