package com.lorvirio.alarmmobile.android.webservice.request;

import android.annotation.SuppressLint;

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
     * The %d fields are integers, so the default locale cannot change how these numbers are
     * written.
     */
    @SuppressLint("DefaultLocale")
    public String getCommandXml() {
        return String.format("<slcwd lid=\"%d\" dv=\"%d\"/>", mLightId, mDimmingValue);
    }
}
