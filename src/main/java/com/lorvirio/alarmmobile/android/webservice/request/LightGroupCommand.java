package com.lorvirio.alarmmobile.android.webservice.request;

import android.annotation.SuppressLint;

/**
 * Holds one light group command, a group id and a dimming value, shown as an XML element.
 */
public class LightGroupCommand {

    private int mGroupId;

    private int mDimmingValue;

    public LightGroupCommand(int groupId, int dimmingValue) {
        mGroupId = groupId;
        mDimmingValue = dimmingValue;
    }

    /**
     * %d with int arguments has no locale-dependent separators, which is why the lint warning is
     * suppressed.
     */
    @SuppressLint("DefaultLocale")
    public String getCommandXml() {
        return String.format("<lgcwd gid=\"%d\" dv=\"%d\"/>", mGroupId, mDimmingValue);
    }
}
