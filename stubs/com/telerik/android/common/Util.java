// Stand-in for Telerik UI for Android's Util (com.telerik.android.common, not served), written
// from the app's calls.
package com.telerik.android.common;

import android.content.res.Resources;
import android.util.TypedValue;

public final class Util {

    private Util() {
    }

    /**
     * @param unit a TypedValue.COMPLEX_UNIT_* unit
     * @return the value in pixels for the screen
     */
    public static float getDimen(int unit, float value) {
        return TypedValue.applyDimension(unit, value, Resources.getSystem().getDisplayMetrics());
    }
}
