// Stand-in for Google Play services location's DetectedActivity (the library is not served),
// written from the app's calls. The types are case labels in the app, so they are compile-time
// constants.
package com.google.android.gms.location;

public final class DetectedActivity {

    public static final int IN_VEHICLE = 0;
    public static final int ON_BICYCLE = 1;
    public static final int ON_FOOT = 2;
    public static final int STILL = 3;
    public static final int UNKNOWN = 4;
    /**
     * The library also defines WALKING (7) and RUNNING (8), which are missing here.
     */
    public static final int TILTING = 5;

    private final int mType;
    private final int mConfidence;

    /**
     * @param confidence how likely the activity is, 0 to 100
     */
    public DetectedActivity(int type, int confidence) {
        mType = type;
        mConfidence = confidence;
    }

    public int getType() {
        return mType;
    }

    public int getConfidence() {
        return mConfidence;
    }

    @Override
    public String toString() {
        return "DetectedActivity{type=" + mType + ", confidence=" + mConfidence + "}";
    }
}
