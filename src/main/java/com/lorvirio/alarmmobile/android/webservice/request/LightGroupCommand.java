package com.lorvirio.alarmmobile.android.webservice.request;

import android.annotation.SuppressLint;

import java.util.Locale;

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
     * Formatted with Locale.US so that the numbers are always written in ASCII digits.
     */
    @SuppressLint("DefaultLocale")
    public String getCommandXml() {
        return String.format(Locale.US, "<lgcwd gid=\"%d\" dv=\"%d\"/>", mGroupId, mDimmingValue);
    }
}
