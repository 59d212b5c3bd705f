/*
 * Common base for the app's AppCompat screens. It logs each lifecycle step, reports every start as
 * a tracked action, tells the application object when the activity is resumed or paused, and
 * applies the screen orientation on each resume. Subclasses steer orientation by overriding
 * shouldLockScreenRotation and getDefaultOrientation. It also offers a toast helper for worker
 * threads and a single tagged dialog slot managed through showFragmentDialog and
 * dismissActiveDialog. Static launchers bring LoginActivity to the front with an action code.
 */
package com.lorvirio.alarmmobile.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lorvirio.alarmmobile.android.AlarmMobile;
import com.lorvirio.alarmmobile.android.util.FlurryTrackingAction;

import java.util.logging.Logger;

public abstract class BaseActivity extends AppCompatActivity
{
    private static final Logger log = Logger.getLogger(BaseActivity.class.getCanonicalName());

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        log.fine("Got activity resultCode=" + resultCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        log.fine("onCreate=" + getLocalClassName());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        log.fine("onStart=" + getLocalClassName());
        // The event name is built from the class name relative to the application package,
        // followed by " started".
        trackAction(getLocalClassName() + " started");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        log.fine("onResume=" + getLocalClassName());

        // Paired with removeActivity in onPause, so the application hears of each resume and its
        // matching pause once per cycle.
        getApplicationInstance().addActivity();

        if (shouldLockScreenRotation())
        {
            // Locking fixes the orientation at whatever the display shows at this resume. A device
            // held sideways therefore stays landscape until the next resume re-evaluates it.
            setRequestedOrientation(determineLockOrientation());
        }
        else
        {
            setRequestedOrientation(getDefaultOrientation());
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        log.fine("onPause=" + getLocalClassName());

        getApplicationInstance().removeActivity();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        log.fine("onStop=" + getLocalClassName());
    }

    @Override
    protected void onDestroy()
    {
        log.fine("onDestroy=" + getLocalClassName());
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Keeps the saved state bundle from being empty
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Any configuration other than portrait, including square or undefined, maps to landscape.
     */
    private int determineLockOrientation()
    {
        int orientation;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        else
        {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        return orientation;
    }

    public AlarmMobile getApplicationInstance()
    {
        return (AlarmMobile) this.getApplication();
    }

    /**
     * Shows a Toast from a background thread
     * @param message The message to display
     */
    public void showToastFromBackground(final String message)
    {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise, so this helper can be called from any thread.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows a fragment dialog, replacing any dialog already shown
     * @param dialog The dialog to show
     */
    public void showFragmentDialog(DialogFragment dialog)
    {
        // A null dialog is ignored, and nothing is shown once the activity is finishing.
        if (dialog != null && !isFinishing())
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // All dialogs share the FRAGMENT_DIALOG tag, so at most one is tracked at a time. The
            // old one is removed in the same transaction that DialogFragment.show commits.
            Fragment prev = getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG");
            if (prev != null)
            {
                ft.remove(prev);
            }

            dialog.show(ft, "FRAGMENT_DIALOG");
        }
    }

    /***
     * Dismisses the currently showing dialog, if any.
     */
    public void dismissActiveDialog()
    {
        if (!isFinishing())
        {
            Fragment prev = getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG");
            if (prev != null)
            {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(prev);
                // Allowing state loss lets this run after onSaveInstanceState, where a plain
                // commit would throw IllegalStateException.
                ft.commitAllowingStateLoss();
            }
        }
    }

    /** Sets whether the screen rotation is locked in this activity
     * @return True if the screen should be locked, false otherwise
     */
    protected boolean shouldLockScreenRotation()
    {
        return false;
    }

    /**
     * Sets the default orientation for activities. Defaults to SCREEN_ORIENTATION_UNSPECIFIED.
     * Not used when shouldLockScreenRotation() is true, in which case the orientation will be
     * the current display orientation.
     * @return The requested orientation
     */
    protected int getDefaultOrientation()
    {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public static void launchLoginActivity(Context context, int actionCode)
    {
        Intent intent = createLoginIntent(context, actionCode);
        context.startActivity(intent);
    }

    public static void launchLoginActivity(Context context, int actionCode, String extra)
    {
        Intent intent = createLoginIntent(context, actionCode);
        // The string travels under ACTION_CODE_EXTRAS, alongside the ACTION_CODE integer set by
        // createLoginIntent.
        intent.putExtra("ACTION_CODE_EXTRAS", extra);
        context.startActivity(intent);
    }

    private static Intent createLoginIntent(Context context, int actionCode)
    {
        Intent intent = new Intent(context, LoginActivity.class);
        // If a LoginActivity is already in the task, CLEAR_TOP finishes the activities above it.
        // SINGLE_TOP then hands this intent to that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("ACTION_CODE", actionCode);

        return intent;
    }

    public void trackAction(String action)
    {
        FlurryTrackingAction.onEvent(action);
    }
}
