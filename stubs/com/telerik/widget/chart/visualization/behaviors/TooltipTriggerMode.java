// Stand-in for Telerik UI for Android's TooltipTriggerMode (not served), written from the app's
// calls. TAP: a tap opens the tooltip on the nearest point, or closes an open one.
package com.telerik.widget.chart.visualization.behaviors;

public enum TooltipTriggerMode {
    TAP
}
