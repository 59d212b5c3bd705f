// Stand-in for Telerik UI for Android's DataPointInfo (not served), written from the app's calls.
package com.telerik.widget.chart.visualization.behaviors;

import com.telerik.widget.chart.engine.dataPoints.DataPoint;

public final class DataPointInfo {

    private final DataPoint mDataPoint;

    DataPointInfo(DataPoint dataPoint) {
        mDataPoint = dataPoint;
    }

    public DataPoint getDataPoint() {
        return mDataPoint;
    }
}
