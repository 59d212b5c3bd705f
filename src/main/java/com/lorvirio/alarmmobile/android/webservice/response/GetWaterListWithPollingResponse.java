package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Class for the data pulled from the getWaterListWithPolling call to the web service
 */
public class GetWaterListWithPollingResponse extends GetWaterListResponse {
	
	/**
	 * The equals inherited from GetWaterListResponse never looks at this flag, so two responses
	 * that differ only here compare equal.
	 */
	private boolean mPollingSucceeded;
	
	public boolean getPollingSucceeded() {
		return mPollingSucceeded;
	}
	
	public void setPollingSucceeded(boolean pollingSucceeded) {
		mPollingSucceeded = pollingSucceeded;
	}
}
