/*
 * Holds a chart series as start, middle and end labels plus a list of data points. It compares two
 * series by their labels first and then point by point.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

public class ProductionItem
{

    private String mStartLabel;
    private String mMidLabel;
    private String mEndLabel;
    private ArrayList<DataPoint> mPoints;

    public String getStartLabel()
    {
        return mStartLabel;
    }

    public String getMidLabel()
    {
        return mMidLabel;
    }

    public String getEndLabel()
    {
        return mEndLabel;
    }

    /**
     * Returns the stored list itself, not a copy; it is null until setDataPoints is called.
     */
    public ArrayList<DataPoint> getDataPoints()
    {
        return mPoints;
    }

    public void setStartLabel(String startLabelText)
    {
        mStartLabel = startLabelText;
    }

    public void setMidLabel(String midLabelText)
    {
        mMidLabel = midLabelText;
    }

    public void setEndLabel(String endLabelText)
    {
        mEndLabel = endLabelText;
    }

    public void setDataPoints(ArrayList<DataPoint> pointsList)
    {
        mPoints = pointsList;
    }

    /**
     * Takes a ProductionItem rather than an Object, so it applies only when the argument has that
     * static type; a null argument gives false and the same reference gives true.
     */
    public boolean equals(ProductionItem productionItem)
    {
        boolean isEqual;

        if(productionItem == null)
        {
            isEqual = false;
        }
        else
        {
            if(this == productionItem)
            {
                isEqual = true;
            }
            else
            {
                // Any null label on either side makes the items unequal, even when both sides have
                // null in the same place, so two distinct items missing a label never compare
                // equal.
                if (getStartLabel() == null || productionItem.getStartLabel() == null)
                {
                    isEqual = false;
                }
                else if (getMidLabel() == null || productionItem.getMidLabel()== null)
                {
                    isEqual = false;
                }
                else if (getEndLabel() == null || productionItem.getEndLabel() == null)
                {
                    isEqual = false;
                }
                else
                {
                    isEqual = getStartLabel().equals(productionItem.getStartLabel())
                            && getMidLabel().equals(productionItem.getMidLabel())
                            && getEndLabel().equals(productionItem.getEndLabel());

                    if (isEqual)
                    {
                        // Points are compared only when all three labels match. Differing list
                        // sizes give false, and a null list on either side throws
                        // NullPointerException here.
                        if (getDataPoints().size() == productionItem.getDataPoints().size())
                        {
                            int dataPointSize = getDataPoints().size();
                            for (int index = 0; index < dataPointSize; index++)
                            {
                                // Compares points in order with DataPoint.equals and stops at the
                                // first mismatch: [a, b] against [a, c] fails at index 1, and the
                                // same points in a different order also fail.
                                if (!getDataPoints().get(index).equals(productionItem.getDataPoints().get(index)))
                                {
                                    isEqual = false;
                                    break;
                                }
                            }
                        }
                        else
                        {
                            isEqual = false;
                        }
                    }
                }
            }
        }

        return isEqual;
    }
}
