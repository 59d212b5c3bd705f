/*
 * Holds one pet's profile, tracker and location state as filled in from a web service response.
 * Most members are plain field accessors, but the paw colour setter and each date setter also
 * compute a derived value in the same call. The colour string becomes an Android colour int, and
 * each date string is parsed into a Date by StringUtils.parseGmtXmlDate. The raw and parsed fields
 * therefore agree only when written through those setters, and some dates can be read back only in
 * parsed form. Identity rests on the pet id alone: equals and hashCode both use it, so pets with
 * the same id are interchangeable in sets and maps.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import android.graphics.Color;

import com.lorvirio.alarmmobile.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class PetItem
{
    private int mPetId;
    private long mFenceId;
    private double mDistanceFromFence;
    private String mPetName;
    private String mPawColor;
    /**
     * Colour int derived from mPawColor by setPawColor; it stays 0 until that setter succeeds.
     */
    private int mPawColorParsed;
    private int mBatteryPercentage;
    private int mBreachStatus;
    private String mDateToShowOnMapUtc;
    /**
     * This and each other ...Parsed Date field is written only by the setter for the matching
     * string field, right after that string is stored.
     */
    private Date mDateToShowOnMapUtcParsed;
    private String mLastBreachStatusChangeDateTimeUtc;
    private Date mLastBreachStatusChangeDateTimeUtcParsed;
    private String mLastSyncDateTimeUtc;
    private Date mLastSyncDateTimeUtcParsed;
    private String mLastFineLocationResponseDateTimeUtc;
    private Date mLastFineLocationResponseDateTimeUtcParsed;
    private int mPercentageToGoal;
    private boolean mHasTracker;
    private boolean mIsTrackerResponding;
    private boolean mIsInTrackingSession;
    private GeoLocationFixItem mLastKnownLocation;

    /**
     * List of location fixes for the current tracking session. The setter and getter pass the same
     * list object through, not a copy.
     */
    private ArrayList<GeoLocationFixItem> mLocationsForCurrentTrackingSession;
    private String mTrackSessionId;
    private String mLocateSessionId;
    private String mTrackSessionStartDateUtc;
    private Date mTrackSessionStartDateUtcParsed;
    private String mLocateSessionStartDateUtc;
    private Date mLocateSessionStartDateUtcParsed;

    // additional
    private double mPetWeight;
    private double mPetHeight;

    private PetWeightUnitItem mPetWeightUnit;
    private PetHeightUnitItem mPetHeightUnit;

    private int mMinPossibleWeight;
    private int mMaxPossibleWeight;
    private int mMinPossibleHeight;
    private int mMaxPossibleHeight;

    private String mBirthDateUtc;
    private Date mBirthDateUtcParsed;

    private PetKindItem mPetKind;
    private PetBreedItem mPetBreed;
    private PetGenderItem mPetGender;

    private double mDailyActivityGoal;

    /**
     * Leaves every field at its default: numbers are 0, flags are false and references are null.
     */
    public PetItem()
    {
    }

    public int getPetId()
    {
        return mPetId;
    }

    public long getFenceId()
    {
        return mFenceId;
    }

    public double getDistanceFromFence()
    {
        return mDistanceFromFence;
    }

    public String getPetName()
    {
        return mPetName;
    }

    public String getPawColor()
    {
        return mPawColor;
    }

    public int getPawColorParsed()
    {
        return mPawColorParsed;
    }

    public int getBreachStatus()
    {
        return mBreachStatus;
    }

    public int getBatteryPercentage()
    {
        return mBatteryPercentage;
    }

    public String getDateToShowOnMapUtc()
    {
        return mDateToShowOnMapUtc;
    }

    public Date getDateToShowOnMapUtcParsed()
    {
        return mDateToShowOnMapUtcParsed;
    }

    public Date getLastFineLocationResponseDateTimeUtcParsed()
    {
        return mLastFineLocationResponseDateTimeUtcParsed;
    }

    public Date getLastSyncDateTimeUtcParsed()
    {
        return mLastSyncDateTimeUtcParsed;
    }

    public int getPercentageToGoal()
    {
        return mPercentageToGoal;
    }

    public boolean getIsTrackerResponding()
    {
        return mIsTrackerResponding;
    }

    public GeoLocationFixItem getLastKnownLocation()
    {
        return mLastKnownLocation;
    }

    public boolean getIsInTrackingSession()
    {
        return mIsInTrackingSession;
    }

    public ArrayList<GeoLocationFixItem> getLocationsForCurrentTrackingSession()
    {
        return mLocationsForCurrentTrackingSession;
    }

    public double getPetWeight()
    {
        return mPetWeight;
    }

    public double getPetHeight()
    {
        return mPetHeight;
    }

    public int getMinPossibleWeight()
    {
        return mMinPossibleWeight;
    }

    public int getMaxPossibleWeight()
    {
        return mMaxPossibleWeight;
    }

    public int getMinPossibleHeight()
    {
        return mMinPossibleHeight;
    }

    public int getMaxPossibleHeight()
    {
        return mMaxPossibleHeight;
    }

    public Date getBirthDateUtcParsed()
    {
        return mBirthDateUtcParsed;
    }

    public PetKindItem getPetKind()
    {
        return mPetKind;
    }

    public PetBreedItem getPetBreed()
    {
        return mPetBreed;
    }

    public PetGenderItem getPetGender()
    {
        return mPetGender;
    }

    public double getDailyActivityGoal()
    {
        return mDailyActivityGoal;
    }

    public void setPetId(int petId)
    {
        mPetId = petId;
    }

    public void setFenceId(long fenceId)
    {
        mFenceId = fenceId;
    }

    public void setDistanceFromFence(double distanceFromFence)
    {
        mDistanceFromFence = distanceFromFence;
    }

    public void setPetName(String petName)
    {
        mPetName = petName;
    }

    /**
     * Prefixes '#' before parsing, so the input must be bare hex digits: "FF8800" becomes
     * "#FF8800", which Color.parseColor turns into an opaque orange int. Color.parseColor accepts
     * only six or eight digits after '#'. Anything else, including null (which becomes "#null"),
     * makes it throw an IllegalArgumentException. mPawColor is assigned first, so after such a
     * failure it holds the new string while mPawColorParsed keeps its earlier value.
     */
    public void setPawColor(String pawColor)
    {
        mPawColor = pawColor;
        mPawColorParsed = Color.parseColor("#" + getPawColor());
    }

    public void setBreachStatus(int breachStatus)
    {
        mBreachStatus = breachStatus;
    }

    public void setBatteryPercentage(int batteryPercentage)
    {
        mBatteryPercentage = batteryPercentage;
    }

    /**
     * Stores the raw string and its parsed Date together, a pattern every date setter below
     * repeats. What a null or malformed string yields is decided by StringUtils.parseGmtXmlDate.
     */
    public void setDateToShowOnMapUtc(String date)
    {
        mDateToShowOnMapUtc = date;
        mDateToShowOnMapUtcParsed = StringUtils.parseGmtXmlDate(date);
    }

    public void setLastBreachStatusChangeDateTimeUtc(String date)
    {
        mLastBreachStatusChangeDateTimeUtc = date;
        mLastBreachStatusChangeDateTimeUtcParsed = StringUtils.parseGmtXmlDate(date);
    }

    public void setLastFineLocationResponseDateTimeUtc(String date)
    {
        mLastFineLocationResponseDateTimeUtc = date;
        mLastFineLocationResponseDateTimeUtcParsed = StringUtils.parseGmtXmlDate(date);
    }

    public void setLastSyncDateTimeUtc(String date)
    {
        mLastSyncDateTimeUtc = date;
        mLastSyncDateTimeUtcParsed = StringUtils.parseGmtXmlDate(date);
    }

    public void setPercentageToGoal(int percentageToGoal)
    {
        mPercentageToGoal = percentageToGoal;
    }

    public void setHasTracker(boolean hasTracker)
    {
        mHasTracker = hasTracker;
    }

    public void setIsTrackerResponding(boolean isTrackerResponding)
    {
        mIsTrackerResponding = isTrackerResponding;
    }

    public void setLastKnownLocation(GeoLocationFixItem lastKnownLocation)
    {
        mLastKnownLocation = lastKnownLocation;
    }

    public void setIsInTrackingSession(boolean isInTrackingSession)
    {
        mIsInTrackingSession = isInTrackingSession;
    }

    public void setLocationsForCurrentTrackingSession(ArrayList<GeoLocationFixItem> currentTrackingSessionList)
    {
        mLocationsForCurrentTrackingSession = currentTrackingSessionList;
    }

    public void setLocateSessionId(String locateSessionId)
    {
        mLocateSessionId = locateSessionId;
    }

    public void setTrackSessionId(String trackSessionId)
    {
        mTrackSessionId = trackSessionId;
    }

    public void setLocateSessionStartDateUtc(String dateString)
    {
        mLocateSessionStartDateUtc = dateString;
        mLocateSessionStartDateUtcParsed = StringUtils.parseGmtXmlDate(dateString);
    }

    public void setTrackSessionStartDateUtc(String dateString)
    {
        mTrackSessionStartDateUtc = dateString;
        mTrackSessionStartDateUtcParsed = StringUtils.parseGmtXmlDate(dateString);
    }

    public void setPetWeight(double petWeight)
    {
        this.mPetWeight = petWeight;
    }

    public void setPetHeight(double petHeight)
    {
        this.mPetHeight = petHeight;
    }

    public void setPetWeightUnit(PetWeightUnitItem petWeightUnit)
    {
        this.mPetWeightUnit = petWeightUnit;
    }

    public void setPetHeightUnit(PetHeightUnitItem petHeightUnit)
    {
        this.mPetHeightUnit = petHeightUnit;
    }

    public void setMinPossibleWeight(int minPossibleWeight)
    {
        this.mMinPossibleWeight = minPossibleWeight;
    }

    public void setMaxPossibleWeight(int maxPossibleWeight)
    {
        this.mMaxPossibleWeight = maxPossibleWeight;
    }

    public void setMinPossibleHeight(int minPossibleHeight)
    {
        this.mMinPossibleHeight = minPossibleHeight;
    }

    public void setMaxPossibleHeight(int maxPossibleHeight)
    {
        this.mMaxPossibleHeight = maxPossibleHeight;
    }

    public void setBirthDateUtc(String birthDateUtc)
    {
        this.mBirthDateUtc = birthDateUtc;
        this.mBirthDateUtcParsed = StringUtils.parseGmtXmlDate(birthDateUtc);
    }

    public void setPetKind(PetKindItem petKind)
    {
        this.mPetKind = petKind;
    }

    public void setPetBreed(PetBreedItem petBreed)
    {
        this.mPetBreed = petBreed;
    }

    public void setPetGender(PetGenderItem petGender)
    {
        this.mPetGender = petGender;
    }

    public void setDailyActivityGoal(double dailyActivityGoal)
    {
        this.mDailyActivityGoal = dailyActivityGoal;
    }

    /**
     * Two pets are equal when they have the same pet id, whatever their other fields hold.
     */
    @Override
    public boolean equals(Object object)
    {
        // Routes any Object to the typed overload; null or any non-PetItem gives false, since
        // instanceof is false for both.
        return object instanceof PetItem && equals((PetItem)object);
    }

    /**
     * Returns the pet id itself, which keeps it consistent with equals: two pets with id 7 both
     * hash to 7. Changing the id with setPetId while the pet sits in a hash-based set or map
     * leaves it filed under the old hash.
     */
    @Override
    public int hashCode()
    {
        return mPetId;
    }

    /**
     * After the null and same-reference checks, compares pet ids only; names, locations and every
     * other field are ignored.
     */
    public boolean equals(PetItem petItem)
    {
        return petItem != null && (this == petItem || getPetId() == petItem.getPetId());
    }
}
