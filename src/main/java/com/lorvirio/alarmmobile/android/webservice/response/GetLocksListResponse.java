package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

/**
 * Holds the lock list returned by the service.
 */
public class GetLocksListResponse extends BaseResponse
{
	private ArrayList<LockItem> mLocksList;
	
	/**
     * @return the mLocksList
     */
    public ArrayList<LockItem> getLocksList() 
    {
        return mLocksList;
    }
    
	/**
	 * @param mLocksList the mLocksList to set
	 */
	public void setLocksList(ArrayList<LockItem> mLocksList) 
	{
		this.mLocksList = mLocksList;
	}
	
	/*
	 * @param other the GetLocksListResponse object to compare
	 * @return true if things are the same between the two GetLocksListResponse objects
	 */
	public boolean equals(GetLocksListResponse other)
	{
		if ((other == null))
		{
			return false;
		}
		
		if (this == other)
		{
			return true;
		}

		if (getLocksList().size() == other.getLocksList().size())
		{
			for(int i = 0, count = getLocksList().size(); i < count; i++)
			{
				LockItem otherItem = other.getLocksList().get(i);
				
				if(!getLocksList().get(i).equals(otherItem))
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
