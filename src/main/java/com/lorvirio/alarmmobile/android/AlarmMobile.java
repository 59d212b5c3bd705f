package com.lorvirio.alarmmobile.android;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.os.Handler;

import com.lorvirio.alarmmobile.android.database.BrandingAdapter;
import com.lorvirio.alarmmobile.android.database.BrandingPreferencesAdapter;
import com.lorvirio.alarmmobile.android.database.CustomerPermissionsPreferencesAdapter;
import com.lorvirio.alarmmobile.android.database.PermissionsAdapter;
import com.lorvirio.alarmmobile.android.database.PermissionsPreferencesAdapter;
import com.lorvirio.alarmmobile.android.database.SessionInfoAdapter;
import com.lorvirio.alarmmobile.android.database.SessionInfoPreferencesAdapter;
import com.lorvirio.alarmmobile.android.fragment.ReorderableCard;
import com.lorvirio.alarmmobile.android.util.AndroidLoggingHandler;
import com.lorvirio.alarmmobile.android.util.EnergyUsageImageDownloader;
import com.lorvirio.alarmmobile.android.util.FlurryTrackingAction;
import com.lorvirio.alarmmobile.android.util.ImageDownloader;
import com.lorvirio.alarmmobile.android.util.ThermostatsPollingManager;
import com.lorvirio.alarmmobile.android.util.VersionUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.client.RequestProcessor;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.LoginSequenceHandler;
import com.lorvirio.alarmmobile.android.webservice.listener.SeamlessLoginRequestListener;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class contains variables that are set and accessed by various parts of the application.
 */
public class AlarmMobile extends Application
{
    /**
     * This logger is named after the package, so the handler and level set in onCreate also cover
     * loggers in subpackages.
     */
    private static final Logger log = Logger.getLogger( AlarmMobile.class.getPackage().getName() );

    /**
     * Application instance for the singleton pattern.
     */
    private static AlarmMobile sApplicationInstance;

    /**
     * Object used to identify and retrieve login preferences.
     */
    private SessionInfoAdapter mSessionInfoAdapter;

    /**
     * Object used to identify and retrieve customer permissions preferences.
     */
    private CustomerPermissionsPreferencesAdapter mCustomerPermissionsPreferencesAdapter;

    /**
     * Object used to identify and retrieve branding preferences.
     */
    private BrandingAdapter mBrandingAdapter;

    /**
     * Object used to identify and retrieve permissions preferences.
     */
    private PermissionsAdapter mPermissionsAdapter;

    /**
     * Object used for sending communications with web services.
     */
    private RequestProcessor mRequestProcessor;

    /**
     * Object used for downloading web images.
     */
    private ImageDownloader mImageDownloader;

    /**
     * Object used for downloading energy usage graph images.
     */
    private EnergyUsageImageDownloader mEnergyUsageImageDownloader;

    /**
     * Manager for background thermostat polling.
     */
    private ThermostatsPollingManager mThermostatsPollingManager;
    
    /**
     * Representation of the version code of the application.
     * Set in the onCreate() method.
     */
    private int mVersionCode;

    /**
     * Representation of the version name of the application.
     * Set in the onCreate() method.
     */
    private String mVersionName;

    /**
     * Used to log the user in after resuming from background.
     */
    private LoginSequenceHandler mLoginSequenceHandler = null;

    /**
     * Used to prevent another login attempt when resuming from a background seamless login.
     */
    private SeamlessLoginRequestListener mSeamlessLoginRequestListener = null;

    /**
     * Reference to the currently active listener. This listener
     * is executed when a seamless login is completed.
     */
    private BaseMainActivityTokenRequestListener<?> mActiveListener;

    /**
     * Indicates whether the application is sleeping.
     */
    private boolean mSleeping;

    /**
     * Indicates whether the TFA model is currently running.
     */
    private boolean mTfaInProgress;

    /**
     * True when no activity of the task has been in the foreground since the last background check.
     */
    private boolean mTaskInBackground;

    /**
     * Indicates that the application is using FusedLocationService, rather than the legacy service.
     */
    private boolean mFusedLocationServiceStarted = false;

    /**
     * This variable tracks the number of foreground activities that are running.
     * The purpose of it is so that clip files can be deleted when we move to the background.
     */
    private int mForegroundActivities;

    /**
     * This stays null until addReorderableCard runs and goes back to null after
     * clearReorderableCards.
     */
    private List<ReorderableCard> mDashboardCardFragments;

    /**
     * A handler to schedule a background check.
     */
    private Handler backgroundCheckHandler = new Handler();

    /**
     * When called by the handler after the interval has expired,
     * check if we are in the background, and cleanup if necessary.
     */
    private Runnable checkIfBackground = new Runnable()
    {
        public void run()
        {
            // The check is debounced. It runs 2000 ms after the last removeActivity, and only acts
            // if no activity has called addActivity in that time.
            if(mForegroundActivities == 0)
            {
                mTaskInBackground = true;


                // Delete any .mov files
                FilenameFilter fileNameFilter = new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String filename)
                    {
                        // The null check keeps a null name from being matched. Only names ending
                        // in ".mov" are deleted, and the match is case-sensitive.
                        if(filename != null && filename.endsWith(".mov"))
                        {
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                };

                //Access the internal storage directory
                File dir = new File(getFilesDir().getPath());
                //If the directory exists and is valid.
                if(dir.exists() && dir.isDirectory())
                {
                    File[] files = dir.listFiles(fileNameFilter);
                    // listFiles returns null on an I/O error, so the loop is skipped instead of
                    // failing.
                    if(files != null)
                    {
                        for(File file: files)
                        {
                            // A failed delete is ignored, and the file is tried again at the next
                            // background check.
                            file.delete();
                        }
                    }
                }
            }
        }
    };

    /**
     * Called when application is initially created.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        // This is set before anything else so getApplicationInstance works for code that the rest
        // of onCreate runs.
        sApplicationInstance = this;

        log.addHandler(new AndroidLoggingHandler(false, true));
        log.setLevel(Level.ALL);
        log.fine("------------------------------- Application com.lorvirio.alarmmobile.android.vivint --------------------------------");


        // The version values are fixed here, not read from the package manager.
        mVersionCode = 84;
        mVersionName = "3.2.9";

        // Create objects to be used by individual activities.
        mRequestProcessor = new RequestProcessor(AlarmMobileSettings.getServerUrl());
        mImageDownloader = new ImageDownloader(this, mRequestProcessor);
        mEnergyUsageImageDownloader = new EnergyUsageImageDownloader(this, mRequestProcessor);
        mSessionInfoAdapter = new SessionInfoPreferencesAdapter(this);
        mCustomerPermissionsPreferencesAdapter = new CustomerPermissionsPreferencesAdapter(this);
        mPermissionsAdapter = new PermissionsPreferencesAdapter(this);
        mBrandingAdapter = new BrandingPreferencesAdapter(this);
        


        // An empty installation UID means nothing was stored or restored from backup. The new UID
        // is made once and then kept for good.
        if (mSessionInfoAdapter.getInstallationUid().equals(""))
        {
            // We're running for the first time.  Create an installation UUID.
            mSessionInfoAdapter.setInstallationUid(UUID.randomUUID().toString());
            //This will force auto backup to upload the UUID now instead of waiting for the next idle window.
            BackupManager backUpManager = new BackupManager(this);
            // dataChanged only asks the system to schedule a backup. ADCBackupAgent then uploads
            // the preferences file that holds the UID.
            backUpManager.dataChanged();
        }

        // The TFA UID is made once like the installation UID, but it does not trigger a backup.
        if (mSessionInfoAdapter.getTfaUid().equals(""))
        {
            mSessionInfoAdapter.setTfaUid(UUID.randomUUID().toString());
        }

        // If this is still running from the last time, we want to
        // get it running again here.
        if (mSessionInfoAdapter.getGeoFencePassword() != null)
        {
            // A stored geofence password is the sign that location tracking was on, so it is
            // started again after the process restarts.
            startLocationService();
        }

        // The thermostat selection and dashboard position from an earlier run are not carried into
        // this one.
        mSessionInfoAdapter.clearSelectedThermostat();

        // Clear the dashboard position from a previous run.
        mSessionInfoAdapter.clearDashboardPosition();

        mSleeping = false;

        mTfaInProgress = false;

        // No foreground activities yet.
        mForegroundActivities = 0;

        // Initialize Flurry Agent
        FlurryTrackingAction.init(this, AlarmMobileSettings.FLURRY_APPLICATION_KEY);
        // Flurry must be initialised on the line above before any event is logged.
        FlurryTrackingAction.onEvent("com.lorvirio.alarmmobile.android.vivint started");

        //initialize crash analytics
    	Fabric.with(this, new Crashlytics());

        // Initialize default Crashlytics keys.
        Crashlytics.setString( "Manufacturer", VersionUtils.getManufacturer());
        // These keys are attached to every crash report after Fabric starts, so they must come
        // after Fabric.with.
        Crashlytics.setString( "Model", VersionUtils.getModel());
        Crashlytics.setString( "Product", VersionUtils.getProduct());
        Crashlytics.setString( "Device UID", VersionUtils.getDeviceUid(this));
        Crashlytics.setString( "Android Version", VersionUtils.getReleaseVersion());
        Crashlytics.setInt( "Mobile Device Type", VersionUtils.getMobileDeviceType());
        // The build number is a fixed string, separate from mVersionCode.
        Crashlytics.setString("Build #", "4");
    }
    
    /**
     * Android only calls onTerminate in emulated environments, so real devices cannot rely on this
     * cleanup.
     */
    @Override
    public void onTerminate()
    {
        // Clear the currently processing request and the entire queue
        mRequestProcessor.clearQueue();
        
        mImageDownloader.clearCache();
        mEnergyUsageImageDownloader.clearCache();

        super.onTerminate();
    }



    /**
     * Determine which version of location service to start, based on availability of Google Play services.
     */
    public boolean startLocationService()
    {
        boolean result = true;

        // Anything other than SUCCESS, including an old or disabled Play services, falls back to
        // the legacy service.
        int isGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if(isGooglePlayServicesAvailable == ConnectionResult.SUCCESS)
        {
            // Google Play services is available.
            log.fine( "Google Play services is available. Starting Fused location service" );

            startService(new Intent(this, FusedLocationService.class));
            // stopLocationService reads this flag to choose which service to stop, so it must
            // match the service just started.
            mFusedLocationServiceStarted = true;
        }
        else
        {
            log.warning( "Google Play services is not available (" +
                    GooglePlayServicesUtil.getErrorString(isGooglePlayServicesAvailable) + "). Starting legacy location service" );

            startService(new Intent(this, LocationService.class));
            mFusedLocationServiceStarted = false;

            // Google Play services was not available for some reason. We start using the legacy service provider.
            result = false;
        }

        // Returns true only when the fused service was started. False means the legacy service is
        // running.
        return result;
    }

    /**
     * Stop legacy or fused location service, whichever one happens to be running.
     */
    public void stopLocationService()
    {
        // This stops the service chosen by the most recent startLocationService. If none was
        // started, it stops the legacy service, since the flag defaults to false.
        if(mFusedLocationServiceStarted)
        {
            stopService(new Intent(AlarmMobile.this, FusedLocationService.class));
        }
        else
        {
            stopService(new Intent(AlarmMobile.this, LocationService.class));
        }
    }

    public RequestProcessor getRequestProcessor()
    {
        return mRequestProcessor;
    }

    public ImageDownloader getImageDownloader()
    {
        return mImageDownloader;
    }

    public EnergyUsageImageDownloader getEnergyUsageImageDownloader()
    {
        return mEnergyUsageImageDownloader;
    }

    public LoginSequenceHandler getLoginSequenceHandler()
    {
        return mLoginSequenceHandler;
    }

    public void setLoginSequenceHandler(LoginSequenceHandler loginSequenceHandler)
    {
        mLoginSequenceHandler = loginSequenceHandler;
    }

    public SeamlessLoginRequestListener getSeamlessLoginRequestListener()
    {
        return mSeamlessLoginRequestListener;
    }

    public void setSeamlessLoginRequestListener(SeamlessLoginRequestListener seamlessLoginRequestListener)
    {
        mSeamlessLoginRequestListener = seamlessLoginRequestListener;
    }

    public int getVersionCode()
    {
        return mVersionCode;
    }

    public SessionInfoAdapter getSessionInfoAdapter()
    {
        return mSessionInfoAdapter;
    }

    public CustomerPermissionsPreferencesAdapter getCustomerPermissionsPreferencesAdapter()
    {
        return mCustomerPermissionsPreferencesAdapter;
    }

    public BrandingAdapter getBrandingAdapter()
    {
        return mBrandingAdapter;
    }

    public boolean hasCustomBrandingColor()
    {
        // -1 is the marker for "no primary color stored", and getBrandingColor falls back to a
        // resource in that case. So this is true unless that resource itself is -1.
        return (getBrandingColor() != -1);
    }

    public boolean hasDarkBrandingColor()
    {
        // This is true exactly when no primary color is stored, not when the stored color is dark.
        return (getBrandingAdapter().getPrimaryColor() == -1);
    }

    public int getPullToRefreshColor()
    {
        int color;

        // Used only when a primary color is stored, to derive a shade from it. Otherwise the
        // resource color is used.
        if (!hasDarkBrandingColor())
        {
            color = getBrandingColor();
            // Each channel keeps its top bit and halves its low 7 bits. The 0x7E mask drops bit 0
            // so the shift cannot carry into the channel below. For example, 0x4080C0 becomes
            // 0x2080A0.
            color = (color & 0x808080) | ((color & 0x7E7E7E) >> 1);
            // The stored color may have no alpha, so the result is forced to be opaque.
            color = 0xFF000000 | color;
        }
        else
        {
            color = getResources().getColor(R.color.pull_to_refresh_color);
        }

        return color;
    }

    public int getNotificationBarColor()
    {
        int color;

        if (!hasDarkBrandingColor())
        {
            color = getBrandingColor();
            // This uses the same per-channel shading as getPullToRefreshColor, so keep the two in
            // step.
            color = (color & 0x808080) | ((color & 0x7E7E7E) >> 1);
            color = 0xFF000000 | color;
        }
        else
        {
            color = getResources().getColor(R.color.notification_bar_color);
        }

        return color;
    }

    public int getBrandingColor()
    {
        if(getBrandingAdapter().getPrimaryColor() != -1)
        {
            // The stored primary color is read as RGB and made opaque. The -1 marker is excluded
            // by the check above.
            return 0xFF000000 | mBrandingAdapter.getPrimaryColor();
        }
        else
        {
            return getResources().getColor(R.color.branding_color);
        }
    }

    public int getToolbarColor()
    {
        if(getBrandingAdapter().getPrimaryColor() != -1)
        {
            // This is the same color as getBrandingColor when a primary color is stored. Only the
            // fallback resource is different.
            return 0xFF000000 | mBrandingAdapter.getPrimaryColor();
        }
        else
        {
            return getResources().getColor(R.color.toolbar_color);
        }
    }

    public void setThermostatsPollingManager(ThermostatsPollingManager thermostatsPollingManager)
    {
        mThermostatsPollingManager = thermostatsPollingManager;
    }

    public ThermostatsPollingManager getThermostatsPollingManager()
    {
        return mThermostatsPollingManager;
    }

    public void setActiveListener(BaseMainActivityTokenRequestListener<?> listener)
    {
        mActiveListener = listener;
    }

    public BaseMainActivityTokenRequestListener<?> getActiveListener()
    {
        return mActiveListener;
    }

    public boolean isTaskInBackground()
    {
        return mTaskInBackground;
    }

    public boolean isSleeping()
    {
        return mSleeping;
    }

    public void setSleeping(boolean sleeping)
    {
        mSleeping = sleeping;
    }

    public boolean isTfaInProgress()
    {
        return mTfaInProgress;
    }

    public void setTfaInProgress(boolean tfaInProgress)
    {
        mTfaInProgress = tfaInProgress;
    }

    /**
     * Removes everything tied to the logged-in account while keeping the installation and TFA UIDs
     * and the location service state.
     */
    public void clearSession()
    {
        // Clear the currently processing request and the entire queue
        mRequestProcessor.clearQueueAndSession();

        // Clear active images
        mImageDownloader.clearCache();
        mEnergyUsageImageDownloader.clearCache();

        // Clear the seamless login token for each new log in.
        mSessionInfoAdapter.clearSeamlessLoginToken();

        //Clear the unitDescription for each new log in.
        mSessionInfoAdapter.clearUnitDescription();

        //Clear the panelType for each new log in.
        mSessionInfoAdapter.clearPanelType();

        //Clear the customer ID upon logout.
        mSessionInfoAdapter.clearCustomerId();

        // Permissions are cleared before the customer selection is reset, and 0 is the "no
        // customer selected" value.
        mCustomerPermissionsPreferencesAdapter.clearPermissions();
        //clear the currently selected customer on session logout.
        mCustomerPermissionsPreferencesAdapter.selectCustomer(0);
        // Clear system permissions
        mPermissionsAdapter.clearPermissions();

        mSessionInfoAdapter.clearPasscode();

        mSessionInfoAdapter.clearPasscodeAttempts();

        mTfaInProgress = false;

        // The polling manager is only set once a screen provides it, so it may still be null here.
        if (mThermostatsPollingManager != null)
        {
            mThermostatsPollingManager.stopPolling();
        }
    }

    /**
    * Debug hook for push notification testing. Does nothing in this build.
    */
    @SuppressLint("SimpleDateFormat")
    public static void storeDebugNotification(String message)
    {
    }
    
    /**
     * Each call must be paired with a removeActivity, or the count stays above zero and the
     * background cleanup never runs.
     */
    public void addActivity(){
    	mForegroundActivities++;
    	mTaskInBackground = false;
    }
    
    /**
     * The count of foreground activities is tracked. 
     * Each time it drops, the handler is used to do a background check 
     * at some point in the future.
     */
    public void removeActivity(){
    	// Cancelling first keeps pending checks from stacking up. Only the last drop within 2000
    	// ms leads to a check.
    	mForegroundActivities--;
    	backgroundCheckHandler.removeCallbacks( checkIfBackground );
    	backgroundCheckHandler.postDelayed(checkIfBackground, 2000);
    }

    /**
     * Returns the first card whose type matches, or null if none does. The list must have been
     * filled by addReorderableCard since the last clear, or this throws.
     */
    public ReorderableCard getDashboardCardFragment(int cardTypeEnum)
    {
        ReorderableCard dashboardCard = null;

        for (int counter = 0; counter < mDashboardCardFragments.size(); counter++)
        {
            if (mDashboardCardFragments.get(counter).getCardTypeEnum() == cardTypeEnum)
            {
                dashboardCard = mDashboardCardFragments.get(counter);

                break;
            }
        }

        return dashboardCard;
    }

    public void clearReorderableCards()
    {
        // After this, the next addReorderableCard starts a new list.
        mDashboardCardFragments = null;
    }

    public void addReorderableCard(ReorderableCard dashboardCard)
    {
        if (mDashboardCardFragments == null)
        {
            mDashboardCardFragments = new ArrayList<>();
        }

        mDashboardCardFragments.add(dashboardCard);
    }

    /**
     * This is null until onCreate has run.
     */
    public static AlarmMobile getApplicationInstance()
    {
        return sApplicationInstance;
    }
}
