// Stand-in for Telerik UI for Android's RadRect (com.telerik.android.common.math, not served),
// written from the app's calls: an immutable rectangle, top-left corner plus size.
package com.telerik.android.common.math;

public final class RadRect {

    private final double mX;
    private final double mY;
    private final double mWidth;
    private final double mHeight;

    public RadRect(double x, double y, double width, double height) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }

    public double getWidth() {
        return mWidth;
    }

    public double getHeight() {
        return mHeight;
    }

    @Override
    public String toString() {
        return "RadRect{" + mX + ", " + mY + ", " + mWidth + "x" + mHeight + "}";
    }
}
