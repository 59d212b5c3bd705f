// Stand-in for Telerik UI for Android's DataPoint (not served), written from the app's calls: one
// data item of a series and the rectangle the chart gave it (empty until the chart lays it out).
package com.telerik.widget.chart.engine.dataPoints;

import com.telerik.android.common.math.RadRect;

public class DataPoint {

    private final Object mDataItem;
    private final int mIndex;
    private RadRect mLayoutSlot = new RadRect(0, 0, 0, 0);

    protected DataPoint(Object dataItem, int index) {
        mDataItem = dataItem;
        mIndex = index;
    }

    /**
     * @return the item of the series' data this point was made from
     */
    public Object getDataItem() {
        return mDataItem;
    }

    /**
     * @return the position of the point in its series
     */
    public int index() {
        return mIndex;
    }

    /**
     * @return in chart view pixels: the point itself (zero size) for a line, the bar for a bar
     */
    public RadRect getLayoutSlot() {
        return mLayoutSlot;
    }

    /**
     * Set by the chart when it lays out its series.
     */
    public void setLayoutSlot(RadRect layoutSlot) {
        mLayoutSlot = layoutSlot;
    }

    public double getCenterY() {
        return mLayoutSlot.getY() + mLayoutSlot.getHeight() / 2;
    }
}
