// Stand-in for Telerik UI for Android's CategoricalAxis (not served), written from the app's
// calls: the categories of the chart's series in order of appearance, each given an equal share
// of the axis (left to right, or bottom to top), with a major tick and label on every
// major-tick-interval-th category.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

import com.telerik.widget.chart.engine.axes.common.AxisLabelFitMode;
import com.telerik.widget.chart.engine.axes.common.AxisPlotMode;
import com.telerik.widget.chart.engine.dataPoints.CategoricalDataPoint;
import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.visualization.common.ChartSeries;

import java.util.ArrayList;
import java.util.List;

public class CategoricalAxis extends CartesianAxis {

    private AxisLabelFitMode mLabelFitMode;
    private AxisPlotMode mPlotMode;
    private int mMajorTickInterval = 1;
    private List<Object> mCategories = new ArrayList<Object>();

    public CategoricalAxis() {
    }

    public void setLabelFitMode(AxisLabelFitMode mode) {
        mLabelFitMode = mode;
    }

    /**
     * @param mode ON_TICKS_PADDED puts the ticks on the categories; null (the default) puts them
     *        between the categories
     */
    public void setPlotMode(AxisPlotMode mode) {
        mPlotMode = mode;
    }

    public void setMajorTickInterval(int interval) {
        mMajorTickInterval = interval;
    }

    /**
     * @return the points of the chart's series whose category equals the value
     */
    public List<DataPoint> getDataPointsForValue(Object value) {
        final List<DataPoint> points = new ArrayList<DataPoint>();
        if (mChart == null) {
            return points;
        }
        for (ChartSeries series : mChart.getSeries()) {
            for (DataPoint point : series.model().dataPoints()) {
                if (point instanceof CategoricalDataPoint) {
                    final Object category = ((CategoricalDataPoint)point).getCategory();
                    if (category == null ? value == null : category.equals(value)) {
                        points.add(point);
                    }
                }
            }
        }
        return points;
    }

    /**
     * Called by the chart with the categories of its series, in order.
     */
    public void updateCategories(List<Object> categories) {
        mCategories = new ArrayList<Object>(categories);
    }

    /**
     * @return the share of the axis each category gets, in pixels
     */
    public float bandSize() {
        final double length = (mHorizontal ? mPlotArea.getWidth() : mPlotArea.getHeight());
        return (float)(length / Math.max(1, mCategories.size()));
    }

    @Override
    public float toPixel(Object category) {
        return position(mCategories.indexOf(category) + 0.5f);
    }

    /**
     * @param bands how many category shares from the start of the axis
     */
    private float position(float bands) {
        if (mHorizontal) {
            return (float)(mPlotArea.getX() + bands * bandSize());
        }
        return (float)(mPlotArea.getY() + mPlotArea.getHeight() - bands * bandSize());
    }

    private int interval() {
        return Math.max(1, mMajorTickInterval);
    }

    @Override
    public float[] tickPositions() {
        final boolean onCategories = (mPlotMode == AxisPlotMode.ON_TICKS_PADDED);
        final List<Float> ticks = new ArrayList<Float>();
        for (int i = 0; i < mCategories.size(); i += interval()) {
            ticks.add(position(onCategories ? i + 0.5f : i));
        }
        if (!onCategories && !mCategories.isEmpty()) {
            ticks.add(position(mCategories.size()));
        }
        final float[] positions = new float[ticks.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = ticks.get(i);
        }
        return positions;
    }

    @Override
    protected float[] labelPositions() {
        final float[] positions = new float[mCategories.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = position(i + 0.5f);
        }
        return positions;
    }

    @Override
    protected String[] labels() {
        final String[] labels = new String[mCategories.size()];
        for (int i = 0; i < labels.length; i += interval()) {
            labels[i] = String.valueOf(mCategories.get(i));
        }
        return labels;
    }

    /**
     * Two lines, taken in turn, when the labels of a horizontal axis in MULTI_LINE mode would
     * overlap on one.
     */
    @Override
    protected int labelLines() {
        if (mLabelFitMode != AxisLabelFitMode.MULTI_LINE || !mHorizontal || mChart == null || mCategories.isEmpty()) {
            return 1;
        }
        final float room = (float)mChart.getWidth() / mCategories.size() * interval();
        for (String label : labels()) {
            if (label != null && mLabelPaint.measureText(label) > room) {
                return 2;
            }
        }
        return 1;
    }
}
