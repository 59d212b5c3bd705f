// Stand-in for Telerik UI for Android's ChartSeries (not served), written from the app's calls:
// a series of a chart, holding its data points in its model.
package com.telerik.widget.chart.visualization.common;

import android.graphics.Canvas;

import com.telerik.widget.chart.engine.series.ChartSeriesModel;

public abstract class ChartSeries {

    private final ChartSeriesModel mModel = new ChartSeriesModel();

    public ChartSeriesModel model() {
        return mModel;
    }

    /**
     * Draws the points where the chart laid them out; called by the chart.
     */
    public abstract void draw(Canvas canvas);
}
