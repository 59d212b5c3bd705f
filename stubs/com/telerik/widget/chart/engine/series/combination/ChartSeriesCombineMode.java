// Stand-in for Telerik UI for Android's ChartSeriesCombineMode (not served), written from the
// app's calls. STACK_100: the series stack, per category, to 100 percent.
package com.telerik.widget.chart.engine.series.combination;

/**
 * Only STACK_100 exists in this stub, unlike Telerik's enum, which also has NONE, CLUSTER and
 * STACK.
 */
public enum ChartSeriesCombineMode {
    STACK_100
}
