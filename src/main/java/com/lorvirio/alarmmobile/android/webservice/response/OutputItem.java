/*
 * Holds a pair of double readings and compares two items by exact equality of both values.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class OutputItem
{
    private double mKw;
    private double mAvg;

    public double getKw()
    {
        return mKw;
    }

    public double getAvg()
    {
        return mAvg;
    }

    public void setKw(double value)
    {
        mKw = value;
    }

    public void setAvg(double value)
    {
        mAvg = value;
    }

    public boolean equals(OutputItem outputItem)
    {
        boolean isEqual;

        if(outputItem == null)
        {
            isEqual = false;
        }
        else
        {
            if(this == outputItem)
            {
                isEqual = true;
            }
            else
            {
                // Uses == on doubles, so values must match exactly: 0.0 equals -0.0, and a NaN in
                // either field makes distinct items unequal even when both hold NaN.
                isEqual = getKw() == outputItem.getKw() &&
                		 getAvg() == outputItem.getAvg();
            }
        }

        return isEqual;
    }
}
