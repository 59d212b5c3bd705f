/*
 * Holds the event history items of a reply; the list reference passes through the setter and
 * getter unchanged and is null until set.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

public class GetEventHistoryResponse extends BaseResponse 
{
	private ArrayList<EventHistoryItem> mHistoryItems;
	
	public ArrayList<EventHistoryItem> getHistoryItems()
	{
		return mHistoryItems;
	}
	
	public void setHistoryItems(ArrayList<EventHistoryItem> historyItems)
	{
		this.mHistoryItems = historyItems;
	}
}
