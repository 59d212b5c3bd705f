/*
 * Holds one behavior's statistics (average, standard deviation, sub-type, name, description) and
 * its series of integer values. The values arrive as a ';'-separated string: setting that string
 * immediately parses it into the integer list, while setBehaviorValues replaces the list directly
 * without touching the string. equals compares the statistics, the labels and the values element
 * by element, but not the raw string.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

public class WellnessBehaviorItem
{
	private double mBehaviorAverage;
	private double mBehaviorStandardDeviation;
	private int mBehaviorSubType;
	private String mBehaviorName;	
	private String mBehaviorDescription;	
	private String mBehaviorValueString;
	
	private ArrayList<Integer> mBehaviorValues;
	
	public double getBehaviorAverage()
	{
		return mBehaviorAverage;
	}
	
	public double getBehaviorStandardDeviation()
	{
		return mBehaviorStandardDeviation;
	}
	
	public int getBehaviorSubType()
	{
		return mBehaviorSubType;
	}
	
	public String getBehaviorName()
	{
		return mBehaviorName;
	}
	
	public String getBehaviorDescription()
	{
		return mBehaviorDescription;
	}
	
	public String getBehaviorValueString()
	{
		return mBehaviorValueString;
	}
	
	public ArrayList<Integer> getBehaviorValues() {
	    return mBehaviorValues;
	}
	
	public void setBehaviorAverage(final double behaviorAverage)
	{
		mBehaviorAverage = behaviorAverage;
	}
	
	public void setBehaviorStandardDeviation(final double standardDeviation)
	{
		mBehaviorStandardDeviation = standardDeviation;
	}
	
	public void setBehaviorSubType(final int behaviorSubType)
	{
		mBehaviorSubType = behaviorSubType;
	}
	
	public void setBehaviorName(final String behaviorName)
	{
		mBehaviorName = behaviorName;
	}

	public void setBehaviorDescription(final String behaviorDescription)
	{
		mBehaviorDescription = behaviorDescription;
	}
	
	/**
	 * Parsing runs inside the setter, so the list reflects the last string set through here; a
	 * null string fails with NullPointerException inside the parse.
	 */
	public void setBehaviorValueString(final String behaviorValueString)
	{
		mBehaviorValueString = behaviorValueString;
		parseBehaviorValues();
	}
	
	public void setBehaviorValues(final ArrayList<Integer> behaviorValues) {
	    mBehaviorValues = behaviorValues;
	}
	
	// Splits the ';'-separated value string into integers
	private void parseBehaviorValues()
	{
	    // Example: "3;0;12" yields [3, 0, 12]. An empty string splits to one empty token, and any
	    // empty or non-numeric token makes Integer.parseInt throw NumberFormatException, which
	    // leaves the previous list in place.
	    String[] behaviorValueStrings = this.getBehaviorValueString().split(";");
	    ArrayList<Integer> behaviorValues = new ArrayList<Integer>();
	    for (String value : behaviorValueStrings)
	    {
	        behaviorValues.add(Integer.parseInt(value));
	    }
	    this.setBehaviorValues(behaviorValues);
	}

	public boolean equals(final WellnessBehaviorItem compare)
	{
		boolean result = false;
		
		if (compare == null)
			result = false;
		else if (this == compare)
			result = true;
		else
		{
		    boolean fieldsEquals, valuesEqual = false;
			// Doubles compare with ==, so the statistics must match exactly; the name, the
			// description and both value lists must be non-null here.
			fieldsEquals = (getBehaviorAverage() == compare.getBehaviorAverage()
				&& getBehaviorStandardDeviation() == compare.getBehaviorStandardDeviation()
				&& getBehaviorSubType() == compare.getBehaviorSubType()
				&& getBehaviorName().equals(compare.getBehaviorName())
				&& getBehaviorDescription().equals(compare.getBehaviorDescription())
				&& getBehaviorValues().size() == compare.getBehaviorValues().size());
			// The loop runs only after the sizes match, so get(i) stays in range on both lists; a
			// null entry equals only a null entry.
			if (fieldsEquals) {
			    valuesEqual = true;
			    int numberOfValues = getBehaviorValues().size();
			    for (int i=0; i<numberOfValues; i++)
			    {
			        Integer value = getBehaviorValues().get(i);
			        Integer compareValue = compare.getBehaviorValues().get(i);
			        if (value == null ? compareValue != null : !value.equals(compareValue))
			        {
			            valuesEqual = false;
			            break;
			        }
			    }
			}
			result = fieldsEquals && valuesEqual;
		}
		return result;		
	}
}
