// Stand-in for Telerik UI for Android's MajorTickModel (not served), written from the app's
// calls: a major tick of an axis, handed to the axis' label converter.
package com.telerik.widget.chart.engine.axes;

public final class MajorTickModel {

    private final double mValue;

    public MajorTickModel(double value) {
        mValue = value;
    }

    public double value() {
        return mValue;
    }
}
