/*
 * Carries a device list reply: the list of devices plus a panel type, a unit description and a
 * time zone string, each stored exactly as its setter receives it.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

public class GetDeviceListResponse extends BaseResponse
{
    private int mPanelType;
    private ArrayList<DeviceItem> mDeviceList;
    private String mUnitDescription;
    private String mZoneInfoTimeZone;
	
	/**
     * @return the mDeviceList
     */
    public ArrayList<DeviceItem> getDeviceList() 
    {
        // Returns the stored list reference itself, or null if setDeviceList was never called.
        return mDeviceList;
    }
    
    public void setPanelType(int panelType)
    {
        this.mPanelType = panelType;
    }

    public void setUnitDescription(String unitDescription)
    {
        this.mUnitDescription = unitDescription;
    }

    public void setZoneInfoTimeZone(String zoneInfoTimeZone)
    {
        this.mZoneInfoTimeZone = zoneInfoTimeZone;
    }

	/**
	 * @param mDeviceList the mDeviceList to set
	 */
	public void setDeviceList(ArrayList<DeviceItem> mDeviceList) 
	{
		this.mDeviceList = mDeviceList;
	}
}
