/*
 * Groups the solar dashboard data: one weather item and four DateResponse values for today,
 * yesterday, thirty days and twelve months. Setters store references and getters return them.
 * equals compares all five members using their own equals.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Class for the data pulled from the getSolarDashboard call to the web service
 */
public class GetSolarDashboardResponse extends BaseResponse {
	
	private WeatherItem mCurrentWeather;
	private DateResponse mTodayResponse;
	private DateResponse mYesterdayResponse;
	private DateResponse mThirtyDaysResponse;
	private DateResponse mTwelveMonthsResponse;
	
	public WeatherItem getCurrentWeather() {
		return mCurrentWeather;
	}
	
	public DateResponse getTodayResponse() {
		return mTodayResponse;
	}
	
	public DateResponse getYesterdayResponse() {
		return mYesterdayResponse;
	}
	
	public DateResponse getThirtyDayResponse() {
		return mThirtyDaysResponse;
	}
	
	/**
	 * Pairs with setTwelveMonthResponse rather than a same-named setter, so search for both names
	 * when renaming.
	 */
	public DateResponse getTwelveMonthDayResponse() {
		return mTwelveMonthsResponse;
	}
	
	public void setCurrentWeather(WeatherItem weatherItem) {
		mCurrentWeather = weatherItem;
	}
	
	public void setTodayResponse(DateResponse dateResponse) {
		mTodayResponse = dateResponse;
	}
	
	public void setYesterdayResponse(DateResponse dateResponse) {
		mYesterdayResponse = dateResponse;
	}
	
	public void setThirtyDayResponse(DateResponse dateResponse) {
		mThirtyDaysResponse = dateResponse;
	}
	
	public void setTwelveMonthResponse(DateResponse dateResponse) {
		mTwelveMonthsResponse = dateResponse;
	}
	
	/**
	 * Equals method for this object. Will return true iff all parameters are the same
	 */
	public boolean equals(GetSolarDashboardResponse other) {
		if (other == null) {
			return false;
		}
		else if (this == other) {
			return true;
		}
		else {
			// Every field of this object must be set before comparing, since each getter result is
			// dereferenced here; the && chain stops at the first unequal member, checking weather
			// first.
			return (getCurrentWeather().equals(other.getCurrentWeather()) &&
					getTodayResponse().equals(other.getTodayResponse()) &&
					getYesterdayResponse().equals(other.getYesterdayResponse()) &&
					getThirtyDayResponse().equals( other.getThirtyDayResponse() ) &&
					getTwelveMonthDayResponse().equals( other.getTwelveMonthDayResponse() ) 
					);
		}
	}
}
