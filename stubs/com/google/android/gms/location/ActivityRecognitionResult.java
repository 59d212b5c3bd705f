// Stand-in for Google Play services location's ActivityRecognitionResult (the library is not
// served), written from the app's calls. A result travels in an intent as two int extras:
// "com.google.android.gms.location.ActivityRecognitionResult.type" (a DetectedActivity type) and
// "com.google.android.gms.location.ActivityRecognitionResult.confidence" (0 to 100).
package com.google.android.gms.location;

import android.content.Intent;

public final class ActivityRecognitionResult {

    private static final String EXTRA_TYPE = "com.google.android.gms.location.ActivityRecognitionResult.type";
    private static final String EXTRA_CONFIDENCE = "com.google.android.gms.location.ActivityRecognitionResult.confidence";

    private final DetectedActivity mMostProbableActivity;

    private ActivityRecognitionResult(DetectedActivity mostProbableActivity) {
        mMostProbableActivity = mostProbableActivity;
    }

    /**
     * @param intent may be null (a restarted service gets a null intent)
     */
    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_TYPE);
    }

    /**
     * @return the result in the intent, or null if it holds none
     */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        // Only one activity is read, while the library's result also holds a list of probable
        // activities and the detection times.
        return new ActivityRecognitionResult(new DetectedActivity(intent.getIntExtra(EXTRA_TYPE, DetectedActivity.UNKNOWN), intent.getIntExtra(EXTRA_CONFIDENCE, 0)));
    }

    public DetectedActivity getMostProbableActivity() {
        return mMostProbableActivity;
    }
}
