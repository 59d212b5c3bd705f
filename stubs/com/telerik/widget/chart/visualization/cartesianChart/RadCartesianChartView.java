// Stand-in for Telerik UI for Android's RadCartesianChartView (not served), written from the
// app's calls. A plain View that keeps its series, axes, grid, behaviors and annotations, lays
// the series' points out (one axis must be categorical, the other linear) and draws grid,
// annotations, series and axes. A tap goes to the behaviors.
package com.telerik.widget.chart.visualization.cartesianChart;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.telerik.android.common.math.RadRect;
import com.telerik.widget.chart.engine.dataPoints.CategoricalDataPoint;
import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.engine.series.combination.ChartSeriesCombineMode;
import com.telerik.widget.chart.visualization.annotations.cartesian.CartesianGridLineAnnotation;
import com.telerik.widget.chart.visualization.behaviors.ChartBehavior;
import com.telerik.widget.chart.visualization.cartesianChart.axes.CartesianAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.CategoricalAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LinearAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.CategoricalSeries;
import com.telerik.widget.chart.visualization.common.ChartSeries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadCartesianChartView extends View {

    /**
     * The list behind getSeries(), getBehaviors() and getAnnotations(): the chart lays itself out
     * again when something is added.
     */
    public class ElementCollection<T> extends ArrayList<T> {
        @Override
        public boolean add(T element) {
            super.add(element);
            onElementAdded(element);
            return true;
        }
    }

    /** The share of its category a bar takes. */
    private static final float BAR_FILL = 0.75f;

    private final ElementCollection<ChartSeries> mSeries = new ElementCollection<ChartSeries>();
    private final ElementCollection<ChartBehavior> mBehaviors = new ElementCollection<ChartBehavior>();
    private final ElementCollection<CartesianGridLineAnnotation> mAnnotations = new ElementCollection<CartesianGridLineAnnotation>();
    private CartesianAxis mHorizontalAxis;
    private CartesianAxis mVerticalAxis;
    private CartesianChartGrid mGrid;
    /** Left, top, right, bottom, in pixels. */
    private final float[] mChartPadding = new float[4];
    private RadRect mPlotArea = new RadRect(0, 0, 0, 0);
    private float mDownX;
    private float mDownY;

    public RadCartesianChartView(Context context) {
        super(context);
    }

    public ElementCollection<ChartSeries> getSeries() {
        return mSeries;
    }

    public ElementCollection<ChartBehavior> getBehaviors() {
        return mBehaviors;
    }

    public ElementCollection<CartesianGridLineAnnotation> getAnnotations() {
        return mAnnotations;
    }

    public void setHorizontalAxis(CartesianAxis axis) {
        mHorizontalAxis = axis;
        axis.attach(this, true);
        requestLayout();
        invalidate();
    }

    public void setVerticalAxis(CartesianAxis axis) {
        mVerticalAxis = axis;
        axis.attach(this, false);
        requestLayout();
        invalidate();
    }

    public void setGrid(CartesianChartGrid grid) {
        mGrid = grid;
        invalidate();
    }

    /**
     * Room, in pixels, between the view's edges (inside its own padding) and the chart.
     */
    public void setChartPadding(float left, float top, float right, float bottom) {
        mChartPadding[0] = left;
        mChartPadding[1] = top;
        mChartPadding[2] = right;
        mChartPadding[3] = bottom;
        requestLayout();
        invalidate();
    }

    private void onElementAdded(Object element) {
        if (element instanceof ChartBehavior) {
            ((ChartBehavior)element).attach(this);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        arrange();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!arrange()) {
            return;
        }
        if (mGrid != null) {
            mGrid.draw(canvas, mHorizontalAxis, mVerticalAxis, mPlotArea);
        }
        for (CartesianGridLineAnnotation annotation : mAnnotations) {
            annotation.draw(canvas, mPlotArea);
        }
        for (ChartSeries series : mSeries) {
            series.draw(canvas);
        }
        mHorizontalAxis.draw(canvas);
        mVerticalAxis.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBehaviors.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            // Behaviors in this stub get only taps that stay within the touch slop. A behavior
            // that works by dragging or pinching, as Telerik UI for Android's pan and zoom
            // behavior does, receives nothing here.
            case MotionEvent.ACTION_UP:
                final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
                    for (ChartBehavior behavior : new ArrayList<ChartBehavior>(mBehaviors)) {
                        if (behavior.onTap(event.getX(), event.getY())) {
                            break;
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private static boolean isStacked(CategoricalSeries series) {
        // Only STACK_100 counts as stacked in this stub. In Telerik UI for Android, STACK also
        // stacks series and CLUSTER places bars side by side; here, series in either mode are laid
        // out on their own, and the bars of a category overlap.
        return series.getCombineMode() == ChartSeriesCombineMode.STACK_100;
    }

    /**
     * Gives the axes their categories, range and plot area, and every point its layout slot
     * (whole pixels). A point of a 100% stack spans its share of the category's stack; a bar
     * spans from 0 to its value; a line point sits at its value.
     *
     * @return false when the chart lacks a categorical and a linear axis
     */
    private boolean arrange() {
        final CategoricalAxis categoryAxis;
        final LinearAxis valueAxis;
        if (mHorizontalAxis instanceof CategoricalAxis && mVerticalAxis instanceof LinearAxis) {
            categoryAxis = (CategoricalAxis)mHorizontalAxis;
            valueAxis = (LinearAxis)mVerticalAxis;
        } else if (mVerticalAxis instanceof CategoricalAxis && mHorizontalAxis instanceof LinearAxis) {
            categoryAxis = (CategoricalAxis)mVerticalAxis;
            valueAxis = (LinearAxis)mHorizontalAxis;
        } else {
            // Nothing is laid out or drawn in this stub unless one axis is categorical and the
            // other linear, unlike Telerik UI for Android, which also lays out series such as
            // scatter points on two linear axes.
            return false;
        }
        final boolean categoriesAcross = (categoryAxis == mHorizontalAxis);

        final List<CategoricalSeries> seriesList = new ArrayList<CategoricalSeries>();
        for (ChartSeries series : mSeries) {
            if (series instanceof CategoricalSeries) {
                seriesList.add((CategoricalSeries)series);
            }
        }

        final List<Object> categories = new ArrayList<Object>();
        final Map<Object, Double> stackTotals = new HashMap<Object, Double>();
        for (CategoricalSeries series : seriesList) {
            for (DataPoint point : series.model().dataPoints()) {
                final CategoricalDataPoint categoricalPoint = (CategoricalDataPoint)point;
                final Object category = categoricalPoint.getCategory();
                if (!categories.contains(category)) {
                    categories.add(category);
                }
                if (isStacked(series) && !Double.isNaN(categoricalPoint.getValue())) {
                    final Double total = stackTotals.get(category);
                    stackTotals.put(category, (total != null ? total : 0.0) + Math.abs(categoricalPoint.getValue()));
                }
            }
        }

        final Map<Object, Double> stackTops = new HashMap<Object, Double>();
        final List<double[]> spans = new ArrayList<double[]>();
        double minimum = Double.POSITIVE_INFINITY;
        double maximum = Double.NEGATIVE_INFINITY;
        for (CategoricalSeries series : seriesList) {
            for (DataPoint point : series.model().dataPoints()) {
                final CategoricalDataPoint categoricalPoint = (CategoricalDataPoint)point;
                final double value = categoricalPoint.getValue();
                final double start;
                final double end;
                if (isStacked(series)) {
                    final Object category = categoricalPoint.getCategory();
                    final Double total = stackTotals.get(category);
                    final Double below = stackTops.get(category);
                    final double bottom = (below != null ? below : 0.0);
                    final double top = bottom + (Double.isNaN(value) ? 0.0 : Math.abs(value));
                    stackTops.put(category, top);
                    start = (total != null && total > 0 ? bottom / total * 100 : 0.0);
                    end = (total != null && total > 0 ? top / total * 100 : 0.0);
                } else {
                    start = (series instanceof BarSeries ? 0.0 : value);
                    end = value;
                }
                spans.add(new double[] { start, end });
                if (!Double.isNaN(end)) {
                    minimum = Math.min(minimum, Math.min(start, end));
                    maximum = Math.max(maximum, Math.max(start, end));
                }
            }
        }
        if (minimum > maximum) {
            minimum = 0;
            maximum = 1;
        }
        valueAxis.updateRange(minimum, maximum);
        categoryAxis.updateCategories(categories);

        final float left = getPaddingLeft() + mChartPadding[0] + mVerticalAxis.labelSpace();
        final float top = getPaddingTop() + mChartPadding[1];
        final float right = getWidth() - getPaddingRight() - mChartPadding[2];
        final float bottom = getHeight() - getPaddingBottom() - mChartPadding[3] - mHorizontalAxis.labelSpace();
        mPlotArea = new RadRect(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
        mHorizontalAxis.arrange(mPlotArea);
        mVerticalAxis.arrange(mPlotArea);

        final float barThickness = categoryAxis.bandSize() * BAR_FILL;
        int index = 0;
        for (CategoricalSeries series : seriesList) {
            for (DataPoint point : series.model().dataPoints()) {
                final double[] span = spans.get(index++);
                final float across = categoryAxis.toPixel(((CategoricalDataPoint)point).getCategory());
                final float from = valueAxis.toPixel(span[0]);
                final float to = valueAxis.toPixel(span[1]);
                if (series instanceof BarSeries) {
                    final float low = Math.min(from, to);
                    final float length = Math.abs(to - from);
                    if (categoriesAcross) {
                        point.setLayoutSlot(new RadRect(Math.round(across - barThickness / 2), Math.round(low), Math.round(barThickness), Math.round(length)));
                    } else {
                        point.setLayoutSlot(new RadRect(Math.round(low), Math.round(across - barThickness / 2), Math.round(length), Math.round(barThickness)));
                    }
                } else if (categoriesAcross) {
                    point.setLayoutSlot(new RadRect(Math.round(across), Math.round(to), 0, 0));
                } else {
                    point.setLayoutSlot(new RadRect(Math.round(to), Math.round(across), 0, 0));
                }
            }
        }
        return true;
    }
}
