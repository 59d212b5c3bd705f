// Stand-in for Telerik UI for Android's CartesianGridLineAnnotation (not served), written from
// the app's calls: a line across the plot area at a value of an axis (a horizontal line for a
// vertical axis).
package com.telerik.widget.chart.visualization.annotations.cartesian;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.telerik.android.common.math.RadRect;
import com.telerik.widget.chart.visualization.cartesianChart.axes.CartesianAxis;

public class CartesianGridLineAnnotation {

    /** The colour of the line while the chart's palette applies. */
    private static final int PALETTE_COLOR = 0xFF2E8BC0;

    private final CartesianAxis mAxis;
    private final Object mValue;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mStrokeColor = Color.BLACK;
    private boolean mCanApplyPalette = true;
    private boolean mClipToPlotArea = true;

    /**
     * @param value a number on a LinearAxis, a category on a CategoricalAxis
     */
    public CartesianGridLineAnnotation(CartesianAxis axis, Object value) {
        mAxis = axis;
        mValue = value;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2.0f);
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
    }

    public void setStrokeWidth(float width) {
        mPaint.setStrokeWidth(width);
    }

    public void setCanApplyPalette(boolean canApplyPalette) {
        mCanApplyPalette = canApplyPalette;
    }

    /**
     * @param clipToPlotArea false lets the stroke spill over the edges of the plot area
     */
    public void setClipToPlotArea(boolean clipToPlotArea) {
        mClipToPlotArea = clipToPlotArea;
    }

    /**
     * Called by the chart.
     */
    public void draw(Canvas canvas, RadRect plotArea) {
        final float left = (float)plotArea.getX();
        final float top = (float)plotArea.getY();
        final float right = (float)(plotArea.getX() + plotArea.getWidth());
        final float bottom = (float)(plotArea.getY() + plotArea.getHeight());
        final float at = mAxis.toPixel(mValue);
        mPaint.setColor(mCanApplyPalette ? PALETTE_COLOR : mStrokeColor);
        canvas.save();
        if (mClipToPlotArea) {
            canvas.clipRect(left, top, right, bottom);
        }
        if (mAxis.isHorizontal()) {
            canvas.drawLine(at, top, at, bottom, mPaint);
        } else {
            canvas.drawLine(left, at, right, at, mPaint);
        }
        canvas.restore();
    }
}
