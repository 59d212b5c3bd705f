package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

/**
 * Holds the garage door list returned by the service.
 */
public class GetGarageDoorsListResponse extends BaseResponse
{
	private ArrayList<GarageDoorItem> mGarageDoorsList;
	
	/**
     * @return the mGarageDoorsList
     */
    public ArrayList<GarageDoorItem> getGarageDoorsList() 
    {
        return mGarageDoorsList;
    }
    
	/**
	 * @param mGarageDoorsList the mGarageDoorsList to set
	 */
	public void setGarageDoorsList(ArrayList<GarageDoorItem> mGarageDoorsList) 
	{
		this.mGarageDoorsList = mGarageDoorsList;
	}
	
	/*
	 * @param other the GetGarageDoorsListResponse object to compare
	 * @return true if things are the same between the two GetGarageDoorsListResponse objects
	 */
	public boolean equals(GetGarageDoorsListResponse other)
	{
		if ((other == null))
		{
			return false;
		}
		
		if (this == other)
		{
			return true;
		}

		if (getGarageDoorsList().size() == other.getGarageDoorsList().size())
		{
			for(int i = 0, count = getGarageDoorsList().size(); i < count; i++)
			{
				GarageDoorItem otherItem = other.getGarageDoorsList().get(i);
				
				if(!getGarageDoorsList().get(i).equals(otherItem))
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
