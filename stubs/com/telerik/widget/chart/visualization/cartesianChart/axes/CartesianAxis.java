// Stand-in for Telerik UI for Android's cartesian axis base (the supertype the app never names of
// LinearAxis and CategoricalAxis): the axis line, its major ticks and their labels, on the
// bottom edge of the plot area for a horizontal axis and on the left edge for a vertical one.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import com.telerik.android.common.Util;
import com.telerik.android.common.math.RadRect;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;

public abstract class CartesianAxis {

    /** The colour of line, ticks and labels while the chart's palette applies. */
    private static final int PALETTE_COLOR = 0xFF8A8A8A;
    private static final float TICK_LENGTH_DP = 4.0f;

    protected RadCartesianChartView mChart;
    protected boolean mHorizontal;
    protected RadRect mPlotArea = new RadRect(0, 0, 0, 0);
    protected final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLineColor = Color.BLACK;
    private int mTickColor = Color.BLACK;
    private int mLabelTextColor = Color.BLACK;
    private boolean mCanApplyPalette = true;
    private boolean mShowLabels = true;
    private float mLabelMargin;

    protected CartesianAxis() {
        mLabelPaint.setTextSize(Util.getDimen(TypedValue.COMPLEX_UNIT_SP, 12));
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public void setTickColor(int color) {
        mTickColor = color;
    }

    public void setLabelTextColor(int color) {
        mLabelTextColor = color;
    }

    /**
     * @param size the label text size in pixels
     */
    public void setLabelSize(float size) {
        mLabelPaint.setTextSize(size);
    }

    /**
     * @param margin the room between the axis line and its labels, in pixels
     */
    public void setLabelMargin(float margin) {
        mLabelMargin = margin;
    }

    public void setShowLabels(boolean showLabels) {
        mShowLabels = showLabels;
    }

    /**
     * @param canApplyPalette true (the default) to draw in the chart's palette colour instead of
     *        the colours set on the axis
     */
    public void setCanApplyPalette(boolean canApplyPalette) {
        mCanApplyPalette = canApplyPalette;
    }

    /**
     * Called by the chart the axis is set on.
     */
    public void attach(RadCartesianChartView chart, boolean horizontal) {
        mChart = chart;
        mHorizontal = horizontal;
    }

    public boolean isHorizontal() {
        return mHorizontal;
    }

    /**
     * Called by the chart with the plot area (in chart pixels) once it is known.
     */
    public void arrange(RadRect plotArea) {
        mPlotArea = plotArea;
    }

    /**
     * @return the room the labels take beside the plot area, in pixels
     */
    public float labelSpace() {
        if (!mShowLabels) {
            return 0;
        }
        if (mHorizontal) {
            return labelLines() * mLabelPaint.getFontSpacing() + mLabelMargin;
        }
        float widest = 0;
        for (String label : labels()) {
            if (label != null) {
                widest = Math.max(widest, mLabelPaint.measureText(label));
            }
        }
        return widest + mLabelMargin;
    }

    /**
     * @return where the value (or category) lies along the axis, in chart pixels
     */
    public abstract float toPixel(Object value);

    /**
     * @return where the major ticks lie along the axis, in chart pixels
     */
    public abstract float[] tickPositions();

    protected abstract float[] labelPositions();

    /**
     * @return one label per label position; null where there is none
     */
    protected abstract String[] labels();

    protected int labelLines() {
        return 1;
    }

    public void draw(Canvas canvas) {
        final float left = (float)mPlotArea.getX();
        final float top = (float)mPlotArea.getY();
        final float right = (float)(mPlotArea.getX() + mPlotArea.getWidth());
        final float bottom = (float)(mPlotArea.getY() + mPlotArea.getHeight());
        final float tickLength = Util.getDimen(TypedValue.COMPLEX_UNIT_DIP, TICK_LENGTH_DP);

        mLinePaint.setColor(mCanApplyPalette ? PALETTE_COLOR : mLineColor);
        if (mHorizontal) {
            canvas.drawLine(left, bottom, right, bottom, mLinePaint);
        } else {
            canvas.drawLine(left, top, left, bottom, mLinePaint);
        }
        mLinePaint.setColor(mCanApplyPalette ? PALETTE_COLOR : mTickColor);
        for (float tick : tickPositions()) {
            if (mHorizontal) {
                canvas.drawLine(tick, bottom, tick, bottom + tickLength, mLinePaint);
            } else {
                canvas.drawLine(left - tickLength, tick, left, tick, mLinePaint);
            }
        }

        if (!mShowLabels) {
            return;
        }
        mLabelPaint.setColor(mCanApplyPalette ? PALETTE_COLOR : mLabelTextColor);
        final float[] positions = labelPositions();
        final String[] labels = labels();
        final int lines = labelLines();
        int shown = 0;
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] == null) {
                continue;
            }
            if (mHorizontal) {
                mLabelPaint.setTextAlign(Paint.Align.CENTER);
                final float baseline = bottom + mLabelMargin + (1 + shown++ % lines) * mLabelPaint.getFontSpacing() - mLabelPaint.descent();
                canvas.drawText(labels[i], positions[i], baseline, mLabelPaint);
            } else {
                mLabelPaint.setTextAlign(Paint.Align.RIGHT);
                final float baseline = positions[i] - (mLabelPaint.ascent() + mLabelPaint.descent()) / 2;
                canvas.drawText(labels[i], left - mLabelMargin, baseline, mLabelPaint);
            }
        }
    }
}
