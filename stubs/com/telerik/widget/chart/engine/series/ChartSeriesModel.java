// Stand-in for Telerik UI for Android's series model (the type the app never names that
// ChartSeries.model() returns): holds a series' data points.
package com.telerik.widget.chart.engine.series;

import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.engine.dataPoints.DataPointCollection;

public final class ChartSeriesModel {

    private final DataPointCollection<DataPoint> mDataPoints = new DataPointCollection<DataPoint>();

    public DataPointCollection<DataPoint> dataPoints() {
        return mDataPoints;
    }
}
