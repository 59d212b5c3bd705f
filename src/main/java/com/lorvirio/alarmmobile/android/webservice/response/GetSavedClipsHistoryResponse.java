package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

/**
 * Class for the data pulled from a call to the Web Service's getSavedClipsHistory method
 */
public class GetSavedClipsHistoryResponse extends BaseResponse {
	
	/**
	 * Stored by reference, not copied; null until setSavedClipsHistoryItems runs.
	 */
	private ArrayList<SavedClipsHistoryItem> mSavedClipsHistoryItems;
	
	public ArrayList<SavedClipsHistoryItem> getSavedClipsHistoryItems() {
		return mSavedClipsHistoryItems;
	}
	
	public void setSavedClipsHistoryItems(ArrayList<SavedClipsHistoryItem> savedClipsHistoryItems) {
		mSavedClipsHistoryItems = savedClipsHistoryItems;
	}

}
