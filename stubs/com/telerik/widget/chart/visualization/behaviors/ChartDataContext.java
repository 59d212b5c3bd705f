// Stand-in for Telerik UI for Android's ChartDataContext (not served), written from the app's
// calls: what a tooltip was last opened for.
package com.telerik.widget.chart.visualization.behaviors;

public final class ChartDataContext {

    private final DataPointInfo mClosestDataPoint;

    ChartDataContext(DataPointInfo closestDataPoint) {
        mClosestDataPoint = closestDataPoint;
    }

    public DataPointInfo getClosestDataPoint() {
        return mClosestDataPoint;
    }
}
