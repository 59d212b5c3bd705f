/*
 * Holds the meter list of a power meter reply; setMeterList stores the reference unchanged and
 * getMeterList returns it, null until set.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

public class GetPowerMeterListResponse extends BaseResponse 
{
	private ArrayList<MeterListItem> mMeterList;
	
	public ArrayList<MeterListItem> getMeterList()
	{
		return mMeterList;
	}
	
	public void setMeterList(ArrayList<MeterListItem> meterList)
	{
		this.mMeterList = meterList;
	}
}
