/*
 * Holds the data a dashboard web service call returns, as one mutable object with a getter and a
 * setter per value. The values are lists of alarm, trouble, arming, sensor, lock, garage door,
 * light, thermostat, camera, pet, fence, water and sump pump items, plus weather values, card
 * settings, behaviors and a few flags. Each setter only stores the reference it is given, and each
 * getter hands back that same reference. Nothing is filled in on construction: lists and strings
 * stay null, numbers zero and flags false until the matching setter runs. No method checks or
 * derives any value.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

public class GetDashboardResponse extends BaseResponse
{
    /**
     * None of these lists is created here, so each stays null until its setter runs, and a getter
     * called before that returns null.
     */
    private ArrayList<AlarmItem> mAlarmItems;
    private ArrayList<TroubleItem> mTroubleItems;
    private ArrayList<ArmingStateItem> mArmingStateItems;
    private ArrayList<SensorStatusItem> mSensorStatusItems;
	private ArrayList<LockItem> mLockItems;
    private ArrayList<GarageDoorItem> mGarageDoorItems;
    private ArrayList<LightGroupItem> mLightGroupItems;
    private ArrayList<ThermostatItem> mThermostatItems;
    private ArrayList<RemoteTemperatureSensorItem> mRemoteTemperatureSensorItems;
    private ArrayList<CameraListItem> mCameraItems;
    private ArrayList<ImageSensorCameraItem> mImageSensorCameraItems;
    /**
     * mLastImageUploads and mLastVideoClips share the element type EventHistoryItem, so the
     * compiler cannot catch a list passed to the wrong one of setLastImageUploads and
     * setLastVideoClips.
     */
    private ArrayList<EventHistoryItem> mLastImageUploads;
    private ArrayList<EventHistoryItem> mLastVideoClips;
    private ArrayList<PetItem> mPetItems;
    private ArrayList<TaggFenceItem> mFenceItems;
    private ArrayList<WaterValveItem> mWaterValveItems;
    private ArrayList<WaterSensorItem> mWaterSensorItems;
    private ArrayList<SumpPumpItem> mSumpPumpItems;
    private String mContactUsText;
    private boolean mShouldPromptToRateApp;
    /**
     * Kept as a plain int code exactly as setPanelType receives it; this class checks it against
     * no range.
     */
    private int mPanelType;
    /**
     * Stored through setDashboardCardSettingsList and read through getDashboardCardSettings, whose
     * names differ from this field's.
     */
    private ArrayList<DashboardCardListItem> mDashboardCardList;
    private ArrayList<WellnessBehaviorItem> mBehaviorList;

    /**
     * The weather values are stored independently. Setting the icon, description, temperatures,
     * unit or date does not touch mIsWeatherLoaded, which changes only through setIsWeatherLoaded,
     * so the flag and the values disagree if a caller sets one without the other.
     */
    private boolean mIsWeatherLoaded;
    private String mWeatherIcon;
    private String mWeatherDesc;
    /**
     * Temperatures and the unit are shorts, holding -32768 to 32767. An int passed to their
     * setters needs a cast, which keeps only the low 16 bits, so 40000 becomes 40000 - 65536 =
     * -25536.
     */
    private short mMinTemp;
    private short mMaxTemp;
    private short mWeatherUnit;
    private String mWeatherDate;
    
	private boolean mHasSearchRadius;
    /**
     * An int code kept as given, zero until setDistanceUnits runs; nothing here ties it to
     * mHasSearchRadius.
     */
    private int mDistanceUnits;

	/**
	 * @return the mContactUsText
	 */
	public String getContactUsText()
	{
		return mContactUsText;
	}

	/**
	 * @param mContactUsText the mContactUsText to set
	 */
	public void setContactUsText(String mContactUsText)
	{
		// The parameter has the same name as the field, so the this. prefix is what makes the
		// assignment reach the field. Without it the parameter would be assigned to itself and the
		// field would stay null; the same holds for every setter here whose parameter shares the
		// field's name.
		this.mContactUsText = mContactUsText;
	}

	/**
	 * @return the mShouldPromptForRateApp
	 */
	public boolean shouldPromptToRateApp() 
	{
		return mShouldPromptToRateApp;
	}

	/**
	 * @param mShouldPromptForRateApp the mShouldPromptForRateApp to set
	 */
	public void setShouldPromptToRateApp(boolean mShouldPromptForRateApp) 
	{
		this.mShouldPromptToRateApp = mShouldPromptForRateApp;
	}

	/**
     * @return the Alarm Items
     */
    public ArrayList<AlarmItem> getAlarmItems()
    {
        // Returns the stored list itself, not a copy, as every list getter here does, so adding or
        // removing items through the result alters this response.
        return mAlarmItems;
    }
    
    /**
     * @return the Trouble Items
     */
    public ArrayList<TroubleItem> getTroubleItems()
    {
        return mTroubleItems;
    }
    
    public int getPanelType()
    {
        return mPanelType;
    }

    /**
     * @return the Arming State Items
     */
    public ArrayList<ArmingStateItem> getArmingStateItems()
    {
        return mArmingStateItems;
    }
    
    /**
     * @return the Sensor Status Items
     */
    public ArrayList<SensorStatusItem> getSensorStatusItems()
    {
        return mSensorStatusItems;
    }
    
    /**
     * @return the Lock Items
     */
    public ArrayList<LockItem> getLockItems()
    {
        return mLockItems;
    }
    
    /**
     * @return the Garage Door Items
     */
    public ArrayList<GarageDoorItem> getGarageDoorItems()
    {
        return mGarageDoorItems;
    }
    
    /**
     * @return the Light Group Items
     */
    public ArrayList<LightGroupItem> getLightGroupItems()
    {
        return mLightGroupItems;
    }
    
    /**
     * @return the Thermostat Items
     */
    public ArrayList<ThermostatItem> getThermostatItems()
    {
        return mThermostatItems;
    }
    
    /**
     * @return the Remote Temperature Sensor Items
     */
    public ArrayList<RemoteTemperatureSensorItem> getRemoteTemperatureSensorItems()
    {
        return mRemoteTemperatureSensorItems;
    }
    
    /**
     * @return the Camera Items
     */
    public ArrayList<CameraListItem> getCameraItems()
    {
        return mCameraItems;
    }
    
    /**
     * @return the Image Sensor Camera Items
     */
    public ArrayList<ImageSensorCameraItem> getImageSensorCameraItems()
    {
        return mImageSensorCameraItems;
    }
    
    public ArrayList<EventHistoryItem> getLastImageUploads()
    {
    	return mLastImageUploads;
    }
    
    public ArrayList<DashboardCardListItem> getDashboardCardSettings()
    {
        return mDashboardCardList;
    }

	/**
	 * Reports only what setIsWeatherLoaded last stored; it does not look at whether the other
	 * weather fields were set.
	 */
	public boolean getIsWeatherLoaded()
	{
		return mIsWeatherLoaded;
	}

	public String getWeatherIcon()
	{
		return mWeatherIcon;
	}

	public String getWeatherDesc()
	{
		return mWeatherDesc;
	}

	/**
	 * Returns the value unchanged. Nothing here converts it by mWeatherUnit or checks it against
	 * getMaxTemp.
	 */
	public short getMinTemp()
	{
		return mMinTemp;
	}

	public short getMaxTemp()
	{
		return mMaxTemp;
	}

	public short getWeatherUnit()
	{
		return mWeatherUnit;
	}

	public String getWeatherDate()
	{
		return mWeatherDate;
	}
	
	public ArrayList<PetItem> getPetItems()
    {
        return mPetItems;
    }
	
	public ArrayList<TaggFenceItem> getFenceItems()
    {
        return mFenceItems;
    }
	
	/**
	 * Paired with setWaterValvesItems, whose name has an extra s. getWaterSensorItems and
	 * getSumpPumpItems pair with setWaterSensorsItems and setSumpPumpsItems in the same way.
	 */
	public ArrayList<WaterValveItem> getWaterValveItems()
	{
		return mWaterValveItems;
	}
	
	public ArrayList<WaterSensorItem> getWaterSensorItems()
	{
		return mWaterSensorItems;
	}
	
	public ArrayList<SumpPumpItem> getSumpPumpItems()
	{
		return mSumpPumpItems;
	}
	
	public ArrayList<WellnessBehaviorItem> getBehaviorList()
	{
		return mBehaviorList;
	}

    public boolean hasSearchRadius()
    {
        return mHasSearchRadius;
    }

    /**
     * @param mHasSearchRadius the mHasSearchRadius to set
     */
    public void setHasSearchRadius(boolean mHasSearchRadius)
    {
        this.mHasSearchRadius = mHasSearchRadius;
    }

    public int getDistanceUnits() {
        return mDistanceUnits;
    }

	/**
	 * @param mAlarmItems the mAlarmItems to set
	 */
	public void setAlarmItems(ArrayList<AlarmItem> mAlarmItems)
	{
		this.mAlarmItems = mAlarmItems;
	}

	/**
	 * @param mTroubleItems the mTroubleItems to set
	 */
	public void setTroubleItems(ArrayList<TroubleItem> mTroubleItems)
	{
		this.mTroubleItems = mTroubleItems;
	}
	
	/**
     * @param panelType the mPanelType to set
     */
    public void setPanelType(int panelType)
    {
        this.mPanelType = panelType;
    }
	
	/**
	 * @param mArmingStateItems the mArmingStateItems to set
	 */
	public void setArmingStateItems(ArrayList<ArmingStateItem> mArmingStateItems)
	{
		this.mArmingStateItems = mArmingStateItems;
	}

	/**
	 * @param mSensorStatusItems the mSensorStatusItems to set
	 */
	public void setSensorStatusItems(ArrayList<SensorStatusItem> mSensorStatusItems)
	{
		this.mSensorStatusItems = mSensorStatusItems;
	}
	
	/**
	 * @param mLockItems the mLockItems to set
	 */
	public void setLockItems(ArrayList<LockItem> mLockItems)
	{
		this.mLockItems = mLockItems;
	}

	/**
	 * @param mGarageDoorItems the mGarageDoorItems to set
	 */
	public void setGarageDoorItems(ArrayList<GarageDoorItem> mGarageDoorItems)
	{
		this.mGarageDoorItems = mGarageDoorItems;
	}
	
	/**
	 * @param mLightGroupItems the mLightGroupItems to set
	 */
	public void setLightGroupItems(ArrayList<LightGroupItem> mLightGroupItems)
	{
		this.mLightGroupItems = mLightGroupItems;
	}
	
	/**
	 * @param mThermostatItems the mThermostatItems to set
	 */
	public void setThermostatItems(ArrayList<ThermostatItem> mThermostatItems)
	{
		this.mThermostatItems = mThermostatItems;
	}
	
	/**
	 * @param mRemoteTemperatureSensorItems the mRemoteTemperatureSensorItems to set
	 */
	public void setRemoteTemperatureSensorItems(ArrayList<RemoteTemperatureSensorItem> mRemoteTemperatureSensorItems)
	{
		this.mRemoteTemperatureSensorItems = mRemoteTemperatureSensorItems;
	}
	
	/**
	 * @param mCameraItems the mCameraItems to set
	 */
	public void setCameraItems(ArrayList<CameraListItem> mCameraItems)
	{
		this.mCameraItems = mCameraItems;
	}
	
	/**
	 * @param mImageSensorCameraItems the mImageSensorCameraItems to set
	 */
	public void setImageSensorCameraItems(ArrayList<ImageSensorCameraItem> mImageSensorCameraItems)
	{
		this.mImageSensorCameraItems = mImageSensorCameraItems;
	}
	
	public void setLastImageUploads(ArrayList<EventHistoryItem> lastImageUploads)
    {
        this.mLastImageUploads = lastImageUploads;
    }
	
	public void setLastVideoClips(ArrayList<EventHistoryItem> lastVideoClips)
    {
        this.mLastVideoClips = lastVideoClips;
    }

	public void setIsWeatherLoaded(boolean isWeatherLoaded) 
	{
		this.mIsWeatherLoaded = isWeatherLoaded;
	}
	
	public void setWeatherIcon(String weatherIcon) 
	{
		this.mWeatherIcon = weatherIcon;
	}

	public void setWeatherDesc(String weatherDesc) 
	{
		this.mWeatherDesc = weatherDesc;
	}

	/**
	 * Stores the value as given; min and max are never compared, so a min above the max is kept as
	 * is.
	 */
	public void setMinTemp(short minTemp) 
	{
		this.mMinTemp = minTemp;
	}

	public void setMaxTemp(short maxTemp) 
	{
		this.mMaxTemp = maxTemp;
	}
	
	public void setWeatherUnit(short weatherUnit) 
	{
		this.mWeatherUnit = weatherUnit;
	}

	public void setWeatherDate(String weatherDate) 
	{
		this.mWeatherDate = weatherDate;
	}
	
	public void setPetItems(ArrayList<PetItem> mPetItems)
	{
		this.mPetItems = mPetItems;
	}
	
	public void setFenceItems(ArrayList<TaggFenceItem> mFenceItems)
	{
		this.mFenceItems = mFenceItems;
	}
	
	public void setWaterValvesItems(ArrayList<WaterValveItem> mWaterValveItems)
	{
		this.mWaterValveItems = mWaterValveItems;
	}
	
	public void setWaterSensorsItems(ArrayList<WaterSensorItem> mWaterSensorItems)
	{
		this.mWaterSensorItems = mWaterSensorItems;
	}
	
	public void setSumpPumpsItems(ArrayList<SumpPumpItem> mSumpPumpItems)
	{
		this.mSumpPumpItems = mSumpPumpItems;
	}
	
	public void setDashboardCardSettingsList(ArrayList<DashboardCardListItem> dashboardCardListItems) 
  {
     // Stores the list under mDashboardCardList; getDashboardCardSettings then returns this same
     // reference.
     this.mDashboardCardList = dashboardCardListItems ;   
  }

	public void setBehaviorList(ArrayList<WellnessBehaviorItem> behaviorList)
	{
		this.mBehaviorList = behaviorList;
	}
    public void setDistanceUnits(int distanceUnits){
        this.mDistanceUnits = distanceUnits;
    }

}
