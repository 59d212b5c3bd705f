/*
 * A point with double x and y values.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class DataPoint {

    private double mXValue;
    private double mYValue;

    public double getXValue() {
        return mXValue;
    }

    public double getYValue() {
        return mYValue;
    }

    public void setXValue(double newX) {
        this.mXValue = newX;
    }

    public void setYValue(double newY) {
        this.mYValue = newY;
    }

    /**
     * Null gives false and the same instance gives true. Otherwise both coordinates are compared
     * with ==, so values must match exactly. A NaN coordinate never matches, even against another
     * point holding NaN.
     */
    public boolean equals(DataPoint comparisonDataPoint) {
        boolean equals = true;
        if (comparisonDataPoint == null) {
            equals = false;
        } else if (this != comparisonDataPoint) {
            if (!(getXValue() == comparisonDataPoint.getXValue()
                    && getYValue() == comparisonDataPoint.getYValue())) {
                equals = false;
            }
        }
        return equals;
    }
}
