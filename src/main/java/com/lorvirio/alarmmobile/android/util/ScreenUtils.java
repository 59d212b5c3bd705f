/*
 * Converts dp and sp values to pixels using the system display metrics.
 */
package com.lorvirio.alarmmobile.android.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class ScreenUtils
{
	private final static Resources RESOURCES = Resources.getSystem();
	
	public static float dpToPixels(int dp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, RESOURCES.getDisplayMetrics());
	}
	
	/**
	 * Truncates the result to an int and turns a 0 result into 1, so a dp small enough to give 0.4
	 * px still yields a 1-pixel size.
	 */
	public static int dpToPixels(float dp)
	{
        int dimenPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, RESOURCES.getDisplayMetrics());
        if (dimenPixels == 0)
            dimenPixels = 1;

        return dimenPixels;
	}
	
	public static float spToPixels(int sp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, RESOURCES.getDisplayMetrics());
	}
}
