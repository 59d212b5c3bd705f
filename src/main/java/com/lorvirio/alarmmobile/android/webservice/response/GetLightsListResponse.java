/*
 * Holds the light groups of a reply and compares two such replies item by item in list order.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

public class GetLightsListResponse extends BaseResponse
{
	private ArrayList<LightGroupItem> mGroupsList;
	
	/**
     * @return the mGroupsList
     */
    public ArrayList<LightGroupItem> getGroupsList() 
    {
        return mGroupsList;
    }
    
	/**
	 * @param mGroupsList the mGroupsList to set
	 */
	public void setGroupsList(ArrayList<LightGroupItem> mGroupsList) 
	{
		this.mGroupsList = mGroupsList;
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so it runs only when the argument's static
	 * type is GetLightsListResponse. Equal sizes are needed, then each pair must be equal by
	 * position: [A, B] against [B, A] fails at index 0. A null list on either side makes size()
	 * throw NullPointerException.
	 */
	public boolean equals(GetLightsListResponse other)
	{
		if ((other == null))
		{
			return false;
		}
		
		if (this == other)
		{
			return true;
		}

		if (getGroupsList().size() == other.getGroupsList().size())
		{
			for(int i = 0, count = getGroupsList().size(); i< count; i++)
			{
				LightGroupItem otherItem = other.getGroupsList().get(i);
				
				if(!getGroupsList().get(i).equals(otherItem))
				{
					return false;
				}
			}
		}
		else
		{
			return false;
		}
		
		return true;
	}
}
