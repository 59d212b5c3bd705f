/*
 * Holds the energy legend list of a usage reply; setLegend stores the reference and getLegend
 * returns it, null until set.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

public class GetEnergyUsageResponse extends BaseResponse 
{
	private ArrayList<EnergyLegendListItem> mLegendList;
	
	public ArrayList<EnergyLegendListItem> getLegend()
	{
		return mLegendList;
	}
	
	public void setLegend(ArrayList<EnergyLegendListItem> legendList)
	{
		this.mLegendList = legendList;
	}
}
