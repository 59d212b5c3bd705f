/*
 * Response object that stores one integer list of radii and hands back the same list reference it
 * was given.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

public class GetPowerOutageRadiiResponse extends
		BaseResponse{
	
	private ArrayList<Integer> mRadiusList;

	public ArrayList<Integer> getRadiusList() {
		return mRadiusList;
	}

	public void setRadiusList(ArrayList<Integer> radiusList) {
		mRadiusList = radiusList;
	}
}
