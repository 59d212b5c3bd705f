/*
 * Holds a trouble entry's description text and integer type, with an equals overload that matches
 * two entries when both fields agree.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class TroubleItem
{
	private String mTroubleDescription;
	private int mTroubleType;
	
	public String getTroubleDescription()
	{
		return mTroubleDescription;
	}
	
	public int getTroubleType()
	{
		return mTroubleType;
	}
	
	public void setTroubleDescription(String desc)
	{
		mTroubleDescription = desc;
	}
	
	public void setTroubleType(int type)
	{
		mTroubleType = type;
	}

	public boolean equals(TroubleItem compare)
	{
		boolean result = false;
		
		if (compare == null)
			result = false;
		else if (this == compare)
			result = true;
		else
		{	
			// Descriptions compare by content, so this item's description must be non-null; a null
			// description on the other item just gives false.
			if (getTroubleDescription().equals(compare.getTroubleDescription()) && 
				getTroubleType() == compare.getTroubleType())
				result = true; 
		}
		
		return result;		
	}	
}
