// Stand-in for Telerik UI for Android's categorical series base (the supertype the app never
// names of LineSeries and BarSeries). setData and the two bindings make one CategoricalDataPoint
// per data item: its category and value are read from the item through the bindings.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

import android.graphics.Color;

import com.telerik.widget.chart.engine.dataPoints.CategoricalDataPoint;
import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.engine.dataPoints.DataPointCollection;
import com.telerik.widget.chart.engine.databinding.DataPointBinding;
import com.telerik.widget.chart.engine.series.combination.ChartSeriesCombineMode;
import com.telerik.widget.chart.visualization.common.ChartSeries;

public abstract class CategoricalSeries extends ChartSeries {

    /** The colour of the series while the chart's palette applies. */
    private static final int PALETTE_COLOR = 0xFF2E8BC0;

    private DataPointBinding mCategoryBinding;
    private DataPointBinding mValueBinding;
    private ChartSeriesCombineMode mCombineMode;
    private Iterable mData;
    private int mStrokeColor = Color.BLACK;
    private boolean mCanApplyPalette = true;

    public void setCategoryBinding(DataPointBinding binding) {
        mCategoryBinding = binding;
        bindData();
    }

    public void setValueBinding(DataPointBinding binding) {
        mValueBinding = binding;
        bindData();
    }

    public void setData(Iterable data) {
        mData = data;
        bindData();
    }

    public Iterable getData() {
        return mData;
    }

    /**
     * @param mode STACK_100 to stack with the other such series to 100 percent; null for none
     */
    public void setCombineMode(ChartSeriesCombineMode mode) {
        mCombineMode = mode;
    }

    public ChartSeriesCombineMode getCombineMode() {
        return mCombineMode;
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
    }

    /**
     * @param canApplyPalette true (the default) to draw in the chart's palette colour instead of
     *        the colours set on the series
     */
    public void setCanApplyPalette(boolean canApplyPalette) {
        mCanApplyPalette = canApplyPalette;
    }

    protected int strokeColor() {
        return withPalette(mStrokeColor);
    }

    protected int withPalette(int color) {
        return (mCanApplyPalette ? PALETTE_COLOR : color);
    }

    /**
     * An item without a category binding has its index as category; a value that is not a
     * number becomes NaN.
     */
    private void bindData() {
        final DataPointCollection<DataPoint> points = model().dataPoints();
        points.clear();
        if (mData == null) {
            return;
        }
        int index = 0;
        for (Object item : mData) {
            final Object category = (mCategoryBinding != null ? mCategoryBinding.getValue(item) : Integer.valueOf(index));
            final Object value = (mValueBinding != null ? mValueBinding.getValue(item) : item);
            points.add(new CategoricalDataPoint(item, index, category, (value instanceof Number ? ((Number)value).doubleValue() : Double.NaN)));
            index++;
        }
    }
}
