package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Holds geo-location subscription and pause flags, kept separately for this user ("self") and for
 * other users. All flags default to false.
 */
public class GetGeoLocationSettingsResponse extends BaseResponse 
{
	/**
	 * Only the self-subscribed, self-paused and any-other flags have getters. The
	 * others-subscribed, others-paused and any-live flags can only be set.
	 */
	private boolean mSelfSubscribedToGeoLocation;
	private boolean mOthersSubscribedToGeoLocation;
	private boolean mSelfPausedGeoLocation;
	private boolean mOthersPausedGeoLocation;
	private boolean mAnyLiveGeoLocation;
	private boolean mAnyOtherGeoLocation;
	
	public boolean getSelfSubscribedToGeoLocation()
	{
		return mSelfSubscribedToGeoLocation;
	}
	
	/**
	 * @return the mSelfPausedGeoLocation
	 */
	public boolean getSelfPausedGeoLocation() 
	{
		return mSelfPausedGeoLocation;
	}
	
	/**
	 * @return the mAnyOtherGeoLocation
	 */
	public boolean getAnyOtherGeoLocation() 
	{
		return mAnyOtherGeoLocation;
	}
	
	/**
	 * @param mSelfSubscribedToGeoLocation the mSelfSubscribedToGeoLocation to set
	 */
	public void setSelfSubscribedToGeoLocation(boolean mSelfSubscribedToGeoLocation) 
	{
		this.mSelfSubscribedToGeoLocation = mSelfSubscribedToGeoLocation;
	}
	
	/**
	 * @param mOthersSubscribedToGeoLocation the mOthersSubscribedToGeoLocation to set
	 */
	public void setOthersSubscribedToGeoLocation(boolean mOthersSubscribedToGeoLocation) 
	{
		this.mOthersSubscribedToGeoLocation = mOthersSubscribedToGeoLocation;
	}
	
	/**
	 * @param mSelfPausedGeoLocation the mSelfPausedGeoLocation to set
	 */
	public void setSelfPausedGeoLocation(boolean mSelfPausedGeoLocation) 
	{
		this.mSelfPausedGeoLocation = mSelfPausedGeoLocation;
	}
	
	/**
	 * @param mOthersPausedGeoLocation the mOthersPausedGeoLocation to set
	 */
	public void setOthersPausedGeoLocation(boolean mOthersPausedGeoLocation) 
	{
		this.mOthersPausedGeoLocation = mOthersPausedGeoLocation;
	}
	
	/**
	 * @param mAnyLiveGeoLocation the mAnyLiveGeoLocation to set
	 */
	public void setAnyLiveGeoLocation(boolean mAnyLiveGeoLocation) 
	{
		this.mAnyLiveGeoLocation = mAnyLiveGeoLocation;
	}
	
	/**
	 * @param mAnyOtherGeoLocation the mAnyOtherGeoLocation to set
	 */
	public void setAnyOtherGeoLocation(boolean mAnyOtherGeoLocation) 
	{
		this.mAnyOtherGeoLocation = mAnyOtherGeoLocation;
	}
}
