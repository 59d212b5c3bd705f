// Stand-in for Telerik UI for Android's AxisPlotMode (not served), written from the app's calls.
// ON_TICKS_PADDED: the ticks of a categorical axis sit on its categories (not between them), with
// half a category's room left at either end.
package com.telerik.widget.chart.engine.axes.common;

public enum AxisPlotMode {
    /**
     * Only ON_TICKS_PADDED is defined in this stub; the Telerik enum also has BETWEEN_TICKS and
     * ON_TICKS.
     */
    ON_TICKS_PADDED
}
