/*
 * One dashboard card: its int type and whether it is selected. It is Serializable, so instances
 * can be written through Java serialization.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.io.Serializable;

public class DashboardCardListItem implements Serializable {
    private int mCardType;
    private boolean mIsSelected;

    public int getCardType() {
        return mCardType;
    }

    public void setCardType(int cardType) {
        this.mCardType = cardType;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        this.mIsSelected = selected;

    }

    public boolean equals(DashboardCardListItem comparisonCard) {
        // Reads the argument's fields directly with no null check, so a null argument throws
        // NullPointerException. The result is true only when both type and selection match.
        return mCardType == comparisonCard.mCardType && mIsSelected == comparisonCard.mIsSelected;
    }

}
