/*
 * Holds one light's state as read from a web service response, with plain getters and setters, and
 * compares two lights field by field. Only getLightLevel changes a value on the way out. Because
 * equals reads through the getters, that change also affects comparison. The last command, status
 * support and light type are stored but take no part in equality.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class LightItem
{
    private int mLightId;
    private int mLightLevel;
    private int mLastCommand;
    private String mLightName;
    private boolean mSupportsDimming;
    private boolean mIsPushButton;
    private boolean mSupportsStatus;
    private int mLightType;

    public int getLastCommand()
    {
        return mLastCommand;
    }
    public void setLastCommand(int lastCommand)
    {
        mLastCommand = lastCommand;
    }
    public boolean supportsStatus()
    {
        return mSupportsStatus;
    }
    public void setSupportsStatus(boolean supportsStatus)
    {
        mSupportsStatus = supportsStatus;
    }
    public int getLightType() {
        return mLightType;
    }
    public void setLightType(int lightType)
    {
        mLightType = lightType;
    }
    public boolean isPushButton()
    {
        return mIsPushButton;
    }
    public void setIsPushButton(boolean isPushButton)
    {
        mIsPushButton = isPushButton;
    }
    public int getLightId()
    {
        return mLightId;
    }
    public String getLightName()
    {
        return mLightName;
    }
    public boolean supportsDimming()
    {
        return mSupportsDimming;
    }
    /**
     * Returns the stored level unchanged, except that a stored 99 is reported as 100; for example,
     * 50 gives 50 and 99 gives 100.
     */
    public int getLightLevel()
    {
        if (mLightLevel == 99)
            return 100;

        return mLightLevel;
    }
    public void setLightId(int lightId)
    {
        mLightId = lightId;
    }
    public void setLightName(String lightName)
    {
        mLightName = lightName;
    }
    public void setSupportsDimming(boolean supportsDimming)
    {
        mSupportsDimming = supportsDimming;
    }
    public void setLightLevel(int lightLevel)
    {
        mLightLevel = lightLevel;
    }

    /**
     * Takes a LightItem rather than an Object, so it is chosen only when the argument's static
     * type is LightItem; calls made through an Object reference use Object.equals instead. A null
     * argument gives false and the same reference gives true.
     */
    public boolean equals(LightItem lightitem)
    {
        boolean isEqual;

        if(lightitem == null)
        {
            isEqual = false;
        }
        else
        {
            if(this == lightitem)
            {
                isEqual = true;
            }
            else
            {
                // Compares id, name, dimming, level and push-button flag. The level goes through
                // getLightLevel, so stored levels 99 and 100 count as equal. The name is compared
                // only once the ids match, and a null name on this item then throws
                // NullPointerException.
                isEqual = getLightId() == lightitem.getLightId() &&
                    getLightName().equals(lightitem.getLightName()) &&
                    supportsDimming() == lightitem.supportsDimming() &&
                    getLightLevel() == lightitem.getLightLevel() &&
                    isPushButton() == lightitem.isPushButton();
            }
        }

        return isEqual;
    }

}
