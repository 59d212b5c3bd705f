/*
 * Holds one water device's id, name, status code and display glyph character, with an equals
 * overload comparing all four fields.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class WaterItem
{	
	private int mWaterId;
	private String mWaterName;
	private int mWaterStatus;
	private char mWaterGlyph;
	
	public int getWaterId()
	{
		return mWaterId;
	}
	
	public String getWaterName()
	{
		return mWaterName;
	}
	
	public int getWaterStatus()
	{
		return mWaterStatus;
	}
	
	public char getWaterGlyph()
	{	
		return mWaterGlyph;
	}
	
	public void setWaterId(int id)
	{
		mWaterId = id;
	}
	
	public void setWaterName(String name)
	{
		mWaterName = name;
	}
	
	public void setWaterStatus(int status)
	{
		mWaterStatus = status;
	}
	
	public void setWaterGlyph(char glyph)
	{
		mWaterGlyph = glyph;
	}

	public boolean equals(WaterItem compare)
	{
		boolean result = false;
		
		if (compare == null)
			result = false;
		else if (this == compare)
			result = true;
		else
		{
			// All four fields must match, and names compare by content, so this item's name must
			// be non-null; a null name on the other item yields false.
			if (getWaterId() == compare.getWaterId() && 
				getWaterName().equals(compare.getWaterName()) && 
				getWaterStatus() == compare.getWaterStatus() &&
				getWaterGlyph() == compare.getWaterGlyph())
				result = true; 
		}
		
		return result;		
	}	
}
