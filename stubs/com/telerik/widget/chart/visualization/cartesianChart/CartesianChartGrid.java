// Stand-in for Telerik UI for Android's CartesianChartGrid (not served), written from the app's
// calls. The app passes the modes as plain ints, read here as bit sets:
// - setMajorLinesVisibility / setStripLinesVisibility: 1 = at the horizontal axis' ticks
//   (vertical lines, bands between them), 2 = at the vertical axis' ticks (horizontal ones);
// - setMajorYLinesRenderMode, which of the lines at the vertical axis' ticks: 1 = the first,
//   2 = the inner ones, 4 = the last.
package com.telerik.widget.chart.visualization.cartesianChart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.telerik.android.common.math.RadRect;
import com.telerik.widget.chart.visualization.cartesianChart.axes.CartesianAxis;

public class CartesianChartGrid {

    /** The colour of the lines while the chart's palette applies. */
    private static final int PALETTE_COLOR = 0xFFD0D0D0;
    private static final int STRIP_ALPHA = 0x20;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLineColor = Color.LTGRAY;
    private int mMajorLinesVisibility = 3;
    private int mStripLinesVisibility;
    private int mMajorYLinesRenderMode = 7;
    private float[] mMajorYLineDashArray;
    private boolean mCanApplyPalette = true;

    public CartesianChartGrid() {
        mPaint.setStrokeWidth(1.0f);
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public void setLineThickness(float thickness) {
        mPaint.setStrokeWidth(thickness);
    }

    public void setMajorLinesVisibility(int visibility) {
        mMajorLinesVisibility = visibility;
    }

    public void setStripLinesVisibility(int visibility) {
        mStripLinesVisibility = visibility;
    }

    public void setMajorYLinesRenderMode(int renderMode) {
        mMajorYLinesRenderMode = renderMode;
    }

    /**
     * @param dashArray on and off lengths for the lines at the vertical axis' ticks, in pixels
     */
    public void setMajorYLineDashArray(float[] dashArray) {
        mMajorYLineDashArray = dashArray;
    }

    public void setCanApplyPalette(boolean canApplyPalette) {
        mCanApplyPalette = canApplyPalette;
    }

    void draw(Canvas canvas, CartesianAxis horizontalAxis, CartesianAxis verticalAxis, RadRect plotArea) {
        final float left = (float)plotArea.getX();
        final float top = (float)plotArea.getY();
        final float right = (float)(plotArea.getX() + plotArea.getWidth());
        final float bottom = (float)(plotArea.getY() + plotArea.getHeight());
        final int color = (mCanApplyPalette ? PALETTE_COLOR : mLineColor);
        final float[] xTicks = horizontalAxis.tickPositions();
        final float[] yTicks = verticalAxis.tickPositions();

        mPaint.setPathEffect(null);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor((color & 0x00FFFFFF) | (STRIP_ALPHA << 24));
        if ((mStripLinesVisibility & 1) != 0) {
            for (int i = 0; i + 1 < xTicks.length; i += 2) {
                canvas.drawRect(Math.min(xTicks[i], xTicks[i + 1]), top, Math.max(xTicks[i], xTicks[i + 1]), bottom, mPaint);
            }
        }
        if ((mStripLinesVisibility & 2) != 0) {
            for (int i = 0; i + 1 < yTicks.length; i += 2) {
                canvas.drawRect(left, Math.min(yTicks[i], yTicks[i + 1]), right, Math.max(yTicks[i], yTicks[i + 1]), mPaint);
            }
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        if ((mMajorLinesVisibility & 1) != 0) {
            for (float x : xTicks) {
                canvas.drawLine(x, top, x, bottom, mPaint);
            }
        }
        if ((mMajorLinesVisibility & 2) != 0) {
            if (mMajorYLineDashArray != null && mMajorYLineDashArray.length >= 2) {
                mPaint.setPathEffect(new DashPathEffect(mMajorYLineDashArray, 0));
            }
            for (int i = 0; i < yTicks.length; i++) {
                final int kind = (i == 0 ? 1 : (i == yTicks.length - 1 ? 4 : 2));
                if ((mMajorYLinesRenderMode & kind) != 0) {
                    canvas.drawLine(left, yTicks[i], right, yTicks[i], mPaint);
                }
            }
            mPaint.setPathEffect(null);
        }
    }
}
