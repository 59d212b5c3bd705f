/*
 * Groups four parts of a dated reply: an output item, a production item, a total production item
 * and a savings item. These sit on top of BaseResponse's token status. equals compares the four
 * parts in that order and stops at the first difference.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class DateResponse extends BaseResponse {

    private OutputItem mOutput;
    private ProductionItem mProduction;
    private TotalProductionItem mTotalProduction;
    private SavingsItem mSavings;

    public OutputItem getOutputItem() {
        return mOutput;
    }

    public ProductionItem getProductionItem() {
        return mProduction;
    }

    public TotalProductionItem getTotalProductionItem() {
        return mTotalProduction;
    }

    public SavingsItem getSavingsItem() {
        return mSavings;
    }

    public void setOutputItem(OutputItem outputItem) {
        this.mOutput = outputItem;
    }

    public void setProductionItem(ProductionItem productionItem) {
        this.mProduction = productionItem;
    }

    public void setTotalProductionItem(TotalProductionItem totalProductionItem) {
        this.mTotalProduction = totalProductionItem;
    }

    public void setSavingsItem(SavingsItem savingsItem) {
        this.mSavings = savingsItem;
    }

    public boolean equals(DateResponse comparisonDateResponse) {
        boolean equals = true;
        if (comparisonDateResponse == null) {
            equals = false;
        } else if (this != comparisonDateResponse) {

            // Each part is compared by calling equals on this object's item, so all four must be
            // set before comparing. Example: equal output items but different production items
            // stop at the second check and return false without looking at the totals or savings.
            if (!getOutputItem().equals(comparisonDateResponse.getOutputItem())) {
                equals = false;
            } else if (!getProductionItem().equals(comparisonDateResponse.getProductionItem())) {
                equals = false;
            } else if (!getTotalProductionItem().equals(comparisonDateResponse.getTotalProductionItem())) {
                equals = false;
            } else if (!getSavingsItem().equals(comparisonDateResponse.getSavingsItem())) {
                equals = false;
            }
        }
        return equals;
    }
}
