// Stand-in for Telerik UI for Android's DataPointCollection (not served), written from the app's
// calls: the ordered points of a series.
package com.telerik.widget.chart.engine.dataPoints;

import java.util.ArrayList;

public class DataPointCollection<T> extends ArrayList<T> {
}
