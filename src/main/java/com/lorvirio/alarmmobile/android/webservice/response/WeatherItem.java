/*
 * Holds forecast, sunrise, sunset and icon strings, with an equals overload that treats two items
 * as equal only when all four strings are set and match.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class WeatherItem
{
	private String mForecast;
	private String mSunrise;
	private String mSunset;
	private String mIcon;
	
	public String getForecast()
	{
		return mForecast;
	}
	
	public String getSunrise()
	{
		return mSunrise;
	}
	
	public String getSunset()
	{
		return mSunset;
	}
	
	public String getIcon()
	{
		return mIcon;
	}

	public void setForecast(String forecast)
	{
		mForecast = forecast;
	}
	
	public void setSunrise(String sunrise)
	{
		mSunrise = sunrise;
	}
	
	public void setSunset(String sunset)
	{
		mSunset = sunset;
	}
	
	public void setIcon(String icon)
	{
		mIcon = icon;
	}
	
	public boolean equals(WeatherItem compare)
	{
		boolean result = false;
		
		if (compare == null)
			result = false;
		else if (this == compare)
			result = true;
		else
		{
			// Any null field on either side makes the result false, even when both sides hold null
			// for the same field, so two distinct items with an unset icon never compare equal.
			if (this.getForecast() != null && compare.getForecast() != null &&
				this.getIcon() != null && compare.getIcon() != null &&
				this.getSunrise() != null && compare.getSunrise() != null && 
				this.getSunset() != null && compare.getSunset() != null)
			{
				if (getForecast().equals(compare.getForecast()) && 
					getIcon().equals(compare.getIcon()) &&
					getSunrise().equals(compare.getSunrise()) &&
					getSunset().equals(compare.getSunset()))
					result = true; 
			}
		}
		
		return result;		
	}
}
