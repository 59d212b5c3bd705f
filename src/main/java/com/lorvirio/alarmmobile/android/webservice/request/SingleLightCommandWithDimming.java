package com.lorvirio.alarmmobile.android.webservice.request;

import android.annotation.SuppressLint;

import java.util.Locale;

/**
 * One light's on/off and dimming command, rendered as a single XML element for a batched lights
 * request.
 */
public class SingleLightCommandWithDimming {

    private int mLightId;
    private int mDimmingValue;
    
    public SingleLightCommandWithDimming(int pLightId, int pDimmingValue) {
        mLightId = pLightId;
        mDimmingValue = pDimmingValue;
    }
    
    /**
     * Formatted with Locale.US so that the numbers are always written in ASCII digits.
     */
    @SuppressLint("DefaultLocale")
    public String getCommandXml() {
        return String.format(Locale.US, "<slcwd lid=\"%d\" dv=\"%d\"/>", mLightId, mDimmingValue);
    }
}
