/*
 * Holds trees-saved and gallons-saved figures, with an equals that compares both values.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class SavingsItem {
    private double mTreesSaved;
    private double mGallonsSaved;
	
	public double getTreesSaved() { return mTreesSaved; }
	public double getGallonsSaved() { return mGallonsSaved; }
	
	public void setTreesSaved(double treesSaved) {mTreesSaved = treesSaved; }
	public void setGallonsSaved(double gallonsSaved) {mGallonsSaved = gallonsSaved; }

    public boolean equals(SavingsItem other) {
        if (other == null)
            return false;

        if (this == other)
            return true;

        // Exact == on doubles, so values that differ only by rounding, such as 0.1 + 0.2 against
        // 0.3, compare unequal.
        return getGallonsSaved() == other.getGallonsSaved()
            && getTreesSaved() == other.getTreesSaved();
            
    }
}
