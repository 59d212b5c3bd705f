// Stand-in for Telerik UI for Android's chart behavior base (the type the app never names that
// RadCartesianChartView.getBehaviors() holds): something that reacts to taps on a chart.
package com.telerik.widget.chart.visualization.behaviors;

import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;

public abstract class ChartBehavior {

    protected RadCartesianChartView chart;

    /**
     * Called by the chart the behavior is added to.
     */
    public void attach(RadCartesianChartView chart) {
        this.chart = chart;
    }

    /**
     * A tap on the chart, in chart pixels.
     *
     * @return true when the behavior handled it
     */
    public boolean onTap(float x, float y) {
        return false;
    }
}
