// Stand-in for Telerik UI for Android's AxisLabelFitMode (not served), written from the app's
// calls. MULTI_LINE: labels of a horizontal axis that would overlap take two lines, alternately.
package com.telerik.widget.chart.engine.axes.common;

public enum AxisLabelFitMode {
    /**
     * Only MULTI_LINE is defined in this stub; the Telerik enum also has NONE and ROTATE.
     */
    MULTI_LINE
}
