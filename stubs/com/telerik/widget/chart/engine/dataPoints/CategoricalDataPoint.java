// Stand-in for Telerik UI for Android's CategoricalDataPoint (not served), written from the app's
// calls: a data point with a category and a value (NaN when the item has no numeric value).
package com.telerik.widget.chart.engine.dataPoints;

public class CategoricalDataPoint extends DataPoint {

    private final Object mCategory;
    private final double mValue;

    public CategoricalDataPoint(Object dataItem, int index, Object category, double value) {
        super(dataItem, index);
        mCategory = category;
        mValue = value;
    }

    public Object getCategory() {
        return mCategory;
    }

    public double getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "CategoricalDataPoint{" + mCategory + ": " + mValue + "}";
    }
}
