// Stand-in for Telerik UI for Android's DataPointBinding (not served), written from the app's
// calls: reads one value (a category or a value) from a data item of a series.
package com.telerik.widget.chart.engine.databinding;

public abstract class DataPointBinding {
    public abstract Object getValue(Object instance);
}
