// Stand-in for Telerik UI for Android's LinearAxis (not served), written from the app's calls:
// a value axis from its minimum to its maximum (those set, or else the data's), with the desired
// number of evenly spread major ticks, labelled on every label-interval-th tick.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

import com.telerik.android.common.Function;
import com.telerik.widget.chart.engine.axes.MajorTickModel;

import java.text.NumberFormat;

public class LinearAxis extends CartesianAxis {

    private Double mMinimum;
    private Double mMaximum;
    private int mDesiredTickCount = 5;
    private int mLabelInterval = 1;
    private String mLabelFormat;
    private Function<Object, String> mLabelValueToStringConverter;
    private double mRangeMinimum = 0;
    private double mRangeMaximum = 1;

    public LinearAxis() {
    }

    public void setMinimum(double minimum) {
        mMinimum = minimum;
    }

    public void setMaximum(double maximum) {
        mMaximum = maximum;
    }

    /**
     * @param count the number of major ticks, both ends included
     */
    public void setDesiredTickCount(int count) {
        mDesiredTickCount = count;
    }

    /**
     * @param interval 1 to label every tick, n to label every n-th, starting with the first
     */
    public void setLabelInterval(int interval) {
        mLabelInterval = interval;
    }

    /**
     * @param format a String.format pattern applied to the tick value (a double)
     */
    public void setLabelFormat(String format) {
        mLabelFormat = format;
    }

    /**
     * @param converter makes a label from the tick's MajorTickModel; it wins over the label format
     */
    public void setLabelValueToStringConverter(Function<Object, String> converter) {
        mLabelValueToStringConverter = converter;
    }

    /**
     * Called by the chart with the range of its data.
     */
    public void updateRange(double dataMinimum, double dataMaximum) {
        mRangeMinimum = (mMinimum != null ? mMinimum : dataMinimum);
        mRangeMaximum = (mMaximum != null ? mMaximum : dataMaximum);
        if (!(mRangeMaximum > mRangeMinimum)) {
            mRangeMaximum = mRangeMinimum + 1;
        }
    }

    @Override
    public float toPixel(Object value) {
        return toPixel(value instanceof Number ? ((Number)value).doubleValue() : Double.NaN);
    }

    public float toPixel(double value) {
        final double fraction = (value - mRangeMinimum) / (mRangeMaximum - mRangeMinimum);
        if (mHorizontal) {
            return (float)(mPlotArea.getX() + fraction * mPlotArea.getWidth());
        }
        return (float)(mPlotArea.getY() + mPlotArea.getHeight() - fraction * mPlotArea.getHeight());
    }

    private double[] tickValues() {
        final int count = Math.max(2, mDesiredTickCount);
        final double[] values = new double[count];
        for (int i = 0; i < count; i++) {
            values[i] = mRangeMinimum + (mRangeMaximum - mRangeMinimum) * i / (count - 1);
        }
        return values;
    }

    @Override
    public float[] tickPositions() {
        final double[] values = tickValues();
        final float[] positions = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            positions[i] = toPixel(values[i]);
        }
        return positions;
    }

    @Override
    protected float[] labelPositions() {
        return tickPositions();
    }

    @Override
    protected String[] labels() {
        final double[] values = tickValues();
        final String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i += Math.max(1, mLabelInterval)) {
            if (mLabelValueToStringConverter != null) {
                labels[i] = mLabelValueToStringConverter.apply(new MajorTickModel(values[i]));
            } else if (mLabelFormat != null) {
                labels[i] = String.format(mLabelFormat, values[i]);
            } else {
                labels[i] = NumberFormat.getInstance().format(values[i]);
            }
        }
        return labels;
    }
}
