/*
 * One legend entry for energy data: an id, label text, a color string, and start and stop times
 * kept as strings.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class EnergyLegendListItem {

    private int mId;
    private String mText;
    private String mColor;
    private String mStartTime;
    private String mStopTime;

    public String getText() {
        return mText;
    }

    public String getColor() {
        return mColor;
    }

    /**
     * Despite the setter's name, this writes mId.
     */
    public void setMeterId(int newId) {
        this.mId = newId;
    }

    public void setText(String newText) {
        this.mText = newText;
    }

    public void setColor(String newColor) {
        this.mColor = newColor;
    }

    public void setStartTime(String newStart) {
        this.mStartTime = newStart;
    }

    public void setStopTime(String newStop) {
        this.mStopTime = newStop;
    }

    @Override
    public String toString() {
        return getText();
    }


}
