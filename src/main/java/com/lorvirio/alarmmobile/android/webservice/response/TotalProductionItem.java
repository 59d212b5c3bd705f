/*
 * Wraps a single total production figure, compared by exact == on the double.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class TotalProductionItem {

    private double mTotalProduction;

    public double getTotalProduction() {
        return mTotalProduction;
    }

    public void setTotalProduction(double mTotal) {
        this.mTotalProduction = mTotal;
    }

    /**
     * Under this check 0.0 and -0.0 count as equal, while a NaN total equals only the same object.
     */
    public boolean equals(TotalProductionItem other) {
        if (other == null) {
            return false;
        }

        return (this == other)
               || (getTotalProduction() == other.getTotalProduction());
    }
}
