/*
 * Hosts the signed-in session: a drawer layout with a menu pane, a history pane and a content
 * container. The current page in the container sets the custom action bar, the drawer locks, the
 * footer and the screen orientation. Dashboard requests are queued here, and their listeners split
 * one dashboard response into the per-card responses kept in a shared cache; that cache and the
 * per-card footer states survive configuration changes. A launch from login is read from the
 * intent into pending flags. The first dashboard response then runs the tutorial, the what's-new
 * dialog and any notification page, in that order, unless a passcode lock is shown first. Many
 * helpers post to the UI thread so that fragments and request callbacks can call them from any
 * thread.
 */
package com.lorvirio.alarmmobile.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirio.alarmmobile.android.AlarmMobile;
import com.lorvirio.alarmmobile.android.businessobject.GlyphConstants;
import com.lorvirio.alarmmobile.android.fragment.AlarmCardFragment;
import com.lorvirio.alarmmobile.android.fragment.AlarmDialogFragment;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.fragment.DashboardFragment;
import com.lorvirio.alarmmobile.android.fragment.GarageDoorsFragment;
import com.lorvirio.alarmmobile.android.fragment.HistoryFragment;
import com.lorvirio.alarmmobile.android.fragment.ImageSensorDetailsFragment;
import com.lorvirio.alarmmobile.android.fragment.LocksFragment;
import com.lorvirio.alarmmobile.android.fragment.MenuFragment;
import com.lorvirio.alarmmobile.android.fragment.PasscodeLockFragment;
import com.lorvirio.alarmmobile.android.fragment.PowerOutageMapFragment;
import com.lorvirio.alarmmobile.android.fragment.ReorderableCard;
import com.lorvirio.alarmmobile.android.fragment.SavedClipPlaybackFragment;
import com.lorvirio.alarmmobile.android.fragment.SecurityFragment;
import com.lorvirio.alarmmobile.android.fragment.SolarDashboardFragment;
import com.lorvirio.alarmmobile.android.fragment.SolarMenuFragment;
import com.lorvirio.alarmmobile.android.fragment.WebViewAberrationEngineFragment;
import com.lorvirio.alarmmobile.android.permission.SolarDashboardPermissionsChecker;
import com.lorvirio.alarmmobile.android.util.BrandingUtils;
import com.lorvirio.alarmmobile.android.util.FontCache;
import com.lorvirio.alarmmobile.android.util.PersistentCache;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.util.ThermostatsPollingManager;
import com.lorvirio.alarmmobile.android.view.IndeterminateProgressBarView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.SlowListener;
import com.lorvirio.alarmmobile.android.webservice.request.DashboardRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SolarDashboardRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetCameraListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetCurrentStatusNewResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardCardSettingsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetGarageDoorsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetLightsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetLocksListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetPetsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetSecuritySystemListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetSolarDashboardResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetWaterListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetWellnessBehaviorResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SVRListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * The logged-in host activity. It holds the content page (fragment_container), the side menu
 * drawer (fragment_menu) and the history drawer (fragment_history), the action bar, the response
 * cache the pages and cards read, and the dashboard request.
 */
public class MainActivity extends BaseActivity {

    /**
     * Logger named after the class; only fine and warning messages go through it.
     */
    private static final Logger log = Logger.getLogger(MainActivity.class.getCanonicalName());

    // Asset names of the two glyph fonts (not named in the code); a missing asset falls back to
    // the default typeface.
    private static final String FONT_AWESOME_ASSET = "fontawesome-webfont.ttf";
    private static final String ADC_GLYPH_ASSET = "adc-glyphs.ttf";

    /**
     * Glyphs for the menu and history buttons; getCorrectTypeface picks the font that draws each
     * one.
     */
    private static final char GLYPH_MENU = '\uf0c9';
    private static final char GLYPH_HISTORY = '\uf1da';

    // ================ STATE ================

    private PersistentCache mResponseCache;
    /**
     * Keyed by card class; a class that was never set reads as closed in getFooterOpen. Handed to
     * the next instance through RetainedState, so footer states outlive a rotation but not a
     * restart of the process.
     */
    private HashMap<Class<?>, Boolean> mFooterOpen;

    /**
     * Exposed through getCanClick and setCanClick; this class only stores it.
     */
    private boolean mCanClick = true;
    /**
     * Starts true and is set to true again on each Back pop. clearBackStack sets it to the value
     * passed in.
     */
    private boolean mReturningToDashboard = true;
    /**
     * True from setCustomerChanged(true) until the next dashboard response has been handled in
     * onDashboardLoaded.
     */
    private boolean mCustomerChanged;
    /**
     * True while a passcode lock page is showing. It stops a second lock from being stacked and
     * makes Back leave the app.
     */
    private boolean mPasscodeActive;
    /**
     * True for a session started from login until setLaunch(false). performDashboardRequest copies
     * it into the listener, so the start-up work runs only after that request's response.
     */
    private boolean mLaunch;
    private boolean mSolar;
    private boolean mDrawersLocked;
    private boolean mKeyboardShown;
    /**
     * Volatile because show and hide set it on the calling thread while the view change is posted
     * to the UI thread. Readers therefore see the latest request even before the view catches up.
     */
    private volatile boolean mProgressShowing;

    private boolean mShowWhatsNew;
    private boolean mShowTutorial;
    /**
     * -1 means no page; any other value is a code that createPageToLaunch maps to a page when the
     * start-up work runs.
     */
    private int mPendingPage = -1;
    private Bundle mPendingArgs;

    /**
     * Bundle that pages pass to one another through the activity; it is kept in the instance
     * state.
     */
    private Bundle mFragmentResults;
    private int mDashboardScrollY;
    /**
     * Set by cards when an overlay opens. The next Back press consumes it, whether or not the
     * overlay is still active.
     */
    private AlarmCardFragment mActiveOverlayCard;

    /**
     * Both glyph typefaces are loaded on first use and then cached for the life of the activity.
     */
    private Typeface mFontAwesomeTypeface;
    private Typeface mAdcGlyphTypeface;
    /**
     * Kept so that a later toast can cancel this one.
     */
    private Toast mLastToast;
    /**
     * Created in onCreate on the main thread, so it posts to the main looper; it defers the
     * unit-switch work.
     */
    private Handler mHandler;

    // ================ VIEWS ================

    private DrawerLayout mDrawerLayout;
    private View mMenuPane;
    private View mHistoryPane;
    private View mActionBar;
    private TextView mMenuButton;
    private TextView mHistoryButton;
    private TextView mTitleView;
    private ImageView mHeaderLogo;
    private TextView mGlyphButton;
    private IndeterminateProgressBarView mProgressIndicator;
    private ProgressBar mLoadingBar;
    private ImageView mFooterImage;

    // ================ LIFECYCLE METHODS ================

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The cache and the footer states survive configuration changes. They are set before
        // super.onCreate, which creates the restored fragments that read them.
        RetainedState retained = (RetainedState) getLastCustomNonConfigurationInstance();
        if (retained != null) {
            mResponseCache = retained.mmResponseCache;
            mFooterOpen = retained.mmFooterOpen;
        } else {
            mResponseCache = new PersistentCache();
            mFooterOpen = new HashMap<Class<?>, Boolean>();
        }

        // The cache and footer map are already in place when super.onCreate restores fragments
        // that may read them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        // The activity draws its own action bar, so the one from the window decor is hidden.
        ActionBar decorActionBar = getSupportActionBar();
        if (decorActionBar != null) {
            decorActionBar.hide();
        }

        mHandler = new Handler();

        // The polling manager lives on the application and outlasts this activity, so an existing
        // one is pointed at the new instance rather than replaced.
        ThermostatsPollingManager pollingManager = getApplicationInstance().getThermostatsPollingManager();
        if (pollingManager == null) {
            getApplicationInstance().setThermostatsPollingManager(new ThermostatsPollingManager(this));
        } else {
            pollingManager.setContext(this);
        }

        // Decided here and again on each unit switch. It selects the solar or the standard menu,
        // dashboard page and dashboard request.
        mSolar = new SolarDashboardPermissionsChecker().hasSufficientPermissions(
                getApplicationInstance().getCustomerPermissionsPreferencesAdapter().getSelectedPermissionsManager());

        // refreshBranding dereferences mActionBar, and updateForFragmentProperties returns early
        // while it is null, so the views are bound before either runs.
        initViews();

        // Only a fresh start adds the three fragments. On recreation the fragment manager has
        // already restored them in super.onCreate, and adding them again would duplicate the
        // panes.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_menu, mSolar ? new SolarMenuFragment() : new MenuFragment());
            ft.add(R.id.fragment_history, new HistoryFragment());
            ft.add(R.id.fragment_container, mSolar ? new SolarDashboardFragment() : new DashboardFragment());
            ft.commit();
        } else {
            // The defaults match the field initialisers: true for the return flag and -1 for no
            // pending page.
            mReturningToDashboard = savedInstanceState.getBoolean("RETURNING_TO_DASHBOARD", true);
            mCustomerChanged = savedInstanceState.getBoolean("CUSTOMER_CHANGED");
            mPasscodeActive = savedInstanceState.getBoolean("PASSCODE_ACTIVE");
            mLaunch = savedInstanceState.getBoolean("LAUNCH");
            mDashboardScrollY = savedInstanceState.getInt("DASHBOARD_SCROLL_Y");
            mShowWhatsNew = savedInstanceState.getBoolean("SHOW_WHATS_NEW");
            mShowTutorial = savedInstanceState.getBoolean("SHOW_TUTORIAL");
            mPendingPage = savedInstanceState.getInt("PENDING_PAGE", -1);
            mPendingArgs = savedInstanceState.getBundle("PENDING_ARGS");
            mFragmentResults = savedInstanceState.getBundle("FRAGMENT_RESULTS");
        }

        // Runs after initViews, because it writes to the action bar, the loading bar and both logo
        // views.
        refreshBranding();

        // A restored activity skips the intent, so a login launch is not replayed on rotation;
        // later intents arrive through onNewIntent.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {

        // Read before super.onResume(), which registers this activity as being in the foreground.
        boolean returningFromBackground = getApplicationInstance().isTaskInBackground();

        super.onResume();

        // A lock that is already on screen is not stacked again, for example when the lock page
        // itself was the page that went to the background.
        if (returningFromBackground && hasPasscode() && !mPasscodeActive) {
            log.fine("Returning from background with a passcode set, showing the passcode lock");
            // false: this lock does not come from login, so it gets no FROM_LOGIN argument.
            showPasscodeLock(false);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The application is marked awake only after the activity and its fragments have resumed.
        getApplicationInstance().setSleeping(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marked sleeping once the activity is no longer visible.
        getApplicationInstance().setSleeping(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each key here must match the key read back in onCreate; a renamed key silently restores
        // the default value.
        outState.putBoolean("RETURNING_TO_DASHBOARD", mReturningToDashboard);
        outState.putBoolean("CUSTOMER_CHANGED", mCustomerChanged);
        outState.putBoolean("PASSCODE_ACTIVE", mPasscodeActive);
        outState.putBoolean("LAUNCH", mLaunch);
        outState.putInt("DASHBOARD_SCROLL_Y", mDashboardScrollY);
        outState.putBoolean("SHOW_WHATS_NEW", mShowWhatsNew);
        outState.putBoolean("SHOW_TUTORIAL", mShowTutorial);
        outState.putInt("PENDING_PAGE", mPendingPage);
        outState.putBundle("PENDING_ARGS", mPendingArgs);
        outState.putBundle("FRAGMENT_RESULTS", mFragmentResults);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Only the cache and the footer map are carried across; every other field is rebuilt or
        // restored from the bundle.
        RetainedState retained = new RetainedState();
        retained.mmResponseCache = mResponseCache;
        retained.mmFooterOpen = mFooterOpen;
        return retained;
    }

    @Override
    public void onBackPressed() {

        // 1. An open drawer is closed first.
        if (mDrawerLayout.isDrawerOpen(mMenuPane) || mDrawerLayout.isDrawerOpen(mHistoryPane)) {
            mDrawerLayout.closeDrawers();
            return;
        }

        // 2. An open card overlay is closed next.
        AlarmCardFragment overlayCard = mActiveOverlayCard;
        // Cleared before the check, so a stale or inactive overlay reference cannot catch later
        // Back presses.
        mActiveOverlayCard = null;
        if (overlayCard != null && overlayCard.isActiveFragment()) {
            overlayCard.hideOverlay();
            return;
        }

        // 3. The passcode lock is never popped: Back leaves the app instead.
        if (mPasscodeActive) {
            // launchLoginActivity finishes this activity after starting login, so the lock cannot
            // be dismissed by Back.
            launchLoginActivity(104);
            return;
        }

        // 4. The page may handle Back itself.
        AlarmFragment content = getActiveContentFragment();
        if (content != null && content.handleBackButton()) {
            return;
        }

        // 5. Otherwise the previous page is shown, and 6. Back on the root dashboard leaves the app.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // Marks the pop as a return, so the page that comes back can tell it was not opened
            // fresh.
            setReturningToDashboard(true);
            fm.popBackStack();
        } else {
            launchLoginActivity(104);
        }
    }

    @Override
    protected boolean shouldLockScreenRotation() {
        // Asks the current page; an empty container means no lock.
        AlarmFragment content = getActiveContentFragment();
        return content != null && content.locksToCurrentOrientation();
    }

    @Override
    protected int getDefaultOrientation() {
        // Delegates to orientationFor, which gives UNSPECIFIED when there is no page.
        return orientationFor(getActiveContentFragment());
    }

    // ================ NAVIGATION ================

    public void attachFragment(AlarmFragment fragment, boolean addToBackStack, boolean closeDrawers) {

        // Requests that arrive from callbacks after finish() open no page.
        if (isFinishing()) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes whatever page is in the container, so only one content page exists at a
        // time. With addToBackStack the removed page comes back on popBackStack.
        ft.replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        // Pages are also opened from request callbacks, which can arrive after the state was saved.
        ft.commitAllowingStateLoss();

        if (closeDrawers) {
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * The usual way to open a page: it goes on the back stack and any open drawer is closed.
     */
    public void replaceFragment(AlarmFragment fragment) {
        attachFragment(fragment, true, true);
    }

    public void clearBackStack() {
        clearBackStack(false);
    }

    /**
     * The flag is set even when the pop fails, so callers see the value they asked for either way.
     */
    public void clearBackStack(boolean returningToDashboard) {
        mReturningToDashboard = returningToDashboard;

        try {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The container is left
            // with the page that was committed outside the back stack.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e) {
            // the state is already saved; the stack is left as it is
            log.warning("Could not clear the back stack: " + e.getMessage());
        }
    }

    public AlarmFragment getActiveContentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Returns null for an empty container or a page that is not an AlarmFragment, so every
        // caller checks for null.
        return fragment instanceof AlarmFragment ? (AlarmFragment) fragment : null;
    }

    public Fragment getFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    public boolean isReturningToDashboard() {
        return mReturningToDashboard;
    }

    public void setReturningToDashboard(boolean returningToDashboard) {
        mReturningToDashboard = returningToDashboard;
    }

    public Bundle getFragmentResults() {
        return mFragmentResults;
    }

    public void setFragmentResults(Bundle fragmentResults) {
        mFragmentResults = fragmentResults;
    }

    public void clearFragmentResults() {
        // Pages call this after reading a result, so the result is not delivered twice.
        mFragmentResults = null;
    }

    public boolean getCanClick() {
        return mCanClick;
    }

    public void setCanClick(boolean canClick) {
        mCanClick = canClick;
    }

    /**
     * Null extras start the activity with a plain intent.
     */
    public void launchActivity(Class<? extends Activity> activityClass, Bundle extras) {
        Intent intent = new Intent(this, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /**
     * Applies the chrome a page declares: title or header logo, menu highlight, action-bar glyph,
     * drawer lock, full screen, footer and orientation. Both callers pass false for the second
     * argument, whose meaning is not visible; it is ignored.
     */
    public void updateForFragmentProperties(AlarmFragment fragment, boolean ignored) {

        // Before initViews the action bar is null and so are the views used below; a null page
        // leaves the chrome as it is.
        if (fragment == null || mActionBar == null) {
            return;
        }

        // Title, or the header logo when the page has no title of its own
        if (fragment.hasTitle() && fragment.getTitleResource() != 0) {
            mTitleView.setText(fragment.getTitleResource());
            mTitleView.setVisibility(View.VISIBLE);
            mHeaderLogo.setVisibility(View.GONE);
        } else if (mHeaderLogo.getDrawable() != null) {
            mTitleView.setVisibility(View.GONE);
            mHeaderLogo.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setText(fragment.getTitleResource() != 0 ? getString(fragment.getTitleResource()) : "");
            mTitleView.setVisibility(View.VISIBLE);
            mHeaderLogo.setVisibility(View.GONE);
        }

        // Menu highlight
        Fragment menu = getFragmentById(R.id.fragment_menu);
        // Skipped when the menu pane holds another fragment type or its view has not been created
        // yet.
        if (menu instanceof MenuFragment && menu.getView() != null) {
            ((MenuFragment) menu).setSelectedRow(fragment.getMenuTitleResource());
        }

        // Action-bar glyph button
        if (fragment.hasGlyph()) {
            char glyph = fragment.fragmentGlyph();
            // The font is chosen for each glyph, because GlyphConstants.isAdcGlyph decides which
            // glyph font draws it.
            mGlyphButton.setTypeface(getCorrectTypeface(glyph));
            mGlyphButton.setText(Character.toString(glyph));
            mGlyphButton.setTextColor(fragment.glyphColor());
            // A value of 0 means no accessibility text. The description is then cleared, so the
            // previous page's text does not linger.
            mGlyphButton.setContentDescription(fragment.glyphAccessibilityResource() != 0
                    ? getString(fragment.glyphAccessibilityResource())
                    : null);
            mGlyphButton.setOnClickListener(fragment.glyphListener());
            mGlyphButton.setVisibility(View.VISIBLE);
        } else {
            // The listener is dropped as well, so the button does not keep hold of the previous
            // page's action.
            mGlyphButton.setOnClickListener(null);
            mGlyphButton.setVisibility(View.GONE);
        }

        // Drawers
        mDrawersLocked = !fragment.allowsSlidingMenu();
        int lockMode = mDrawersLocked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED;
        mDrawerLayout.setDrawerLockMode(lockMode);
        // INVISIBLE rather than GONE keeps the buttons' layout space while they are hidden.
        mMenuButton.setVisibility(mDrawersLocked ? View.INVISIBLE : View.VISIBLE);
        mHistoryButton.setVisibility(mDrawersLocked ? View.INVISIBLE : View.VISIBLE);
        if (mDrawersLocked) {
            mDrawerLayout.closeDrawers();
        }

        // Full screen and footer
        boolean fullscreen = fragment.isFullscreen();
        mActionBar.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        // The footer shows only for a page that is not full screen and does not hide it, and only
        // when the footer view has a drawable.
        mFooterImage.setVisibility(fullscreen || fragment.hidesFooter() || mFooterImage.getDrawable() == null
                ? View.GONE
                : View.VISIBLE);

        // Orientation
        if (fragment.locksToCurrentOrientation()) {
            // Pins the orientation the device is in now: a page opened in landscape stays in
            // landscape until another page changes the request.
            setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // Otherwise the page's fixed orientation applies, or UNSPECIFIED when it asks for
            // none.
            setRequestedOrientation(orientationFor(fragment));
        }
    }

    // ================ DRAWERS ================

    public void toggleMenu() {
        // Closing works even while the drawers are locked. Opening is refused while locked, and
        // the other drawer is closed first so that only one drawer is ever open.
        if (mDrawerLayout.isDrawerOpen(mMenuPane)) {
            mDrawerLayout.closeDrawer(mMenuPane);
        } else if (!mDrawersLocked) {
            mDrawerLayout.closeDrawer(mHistoryPane);
            mDrawerLayout.openDrawer(mMenuPane);
        }
    }

    public void toggleHistory() {
        // Same rules as toggleMenu, with the two panes swapped.
        if (mDrawerLayout.isDrawerOpen(mHistoryPane)) {
            mDrawerLayout.closeDrawer(mHistoryPane);
        } else if (!mDrawersLocked) {
            mDrawerLayout.closeDrawer(mMenuPane);
            mDrawerLayout.openDrawer(mHistoryPane);
        }
    }

    public boolean isInTabletLandscapeMode() {
        // True only when the isTablet resource flag is set and the device is in landscape.
        return getResources().getBoolean(R.bool.isTablet)
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // ================ ACTION BAR, PROGRESS, BRANDING, FONTS ================

    public void setActionBarText(String text) {
        // Always shows text over the logo, unlike updateForFragmentProperties, which may choose
        // the logo.
        mTitleView.setText(text);
        mTitleView.setVisibility(View.VISIBLE);
        mHeaderLogo.setVisibility(View.GONE);
    }

    /**
     * Fragment code can call this with a title built at runtime rather than a resource.
     */
    public void setFragmentTitle(String title) {
        // Without a title the current one stays.
        if (!StringUtils.isNullOrEmpty(title)) {
            setActionBarText(title);
        }
    }

    public void showProgressIndicator(final boolean startPulseImmediately) {
        // The flag changes at once on the calling thread; the view work is posted to the UI
        // thread.
        mProgressShowing = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressIndicator.setVisibility(View.VISIBLE);
                mProgressIndicator.startAnimation(startPulseImmediately);
            }
        });
    }

    public void hideProgressIndicator() {
        // Cleared before the view is hidden, so updateForProgressToRefresh stops keeping the
        // indicator visible straight away.
        mProgressShowing = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressIndicator.stopAnimation();
                mProgressIndicator.setVisibility(View.INVISIBLE);
            }
        });
    }

    public boolean isProgressIndicatorShowing() {
        return mProgressShowing;
    }

    public void updateForProgressToRefresh(float progress) {
        // A pull released without a refresh reports 0; the indicator then goes away again.
        mProgressIndicator.setVisibility(progress > 0 || mProgressShowing ? View.VISIBLE : View.INVISIBLE);
        mProgressIndicator.updateForProgressToRefresh(progress);
    }

    public void showLoadingBar() {
        mLoadingBar.setVisibility(View.VISIBLE);
    }

    public void hideLoadingBar() {
        mLoadingBar.setVisibility(View.GONE);
    }

    public ImageView getFooterImage() {
        return mFooterImage;
    }

    /**
     * Re-applies the branding: action-bar and status-bar colours, the loading bar colour, the
     * header and footer logos, and the current page's title.
     */
    public void refreshBranding() {

        AlarmMobile app = getApplicationInstance();

        // Colours come from the application each time, so calling this again after a branding
        // change repaints the bar.
        mActionBar.setBackgroundColor(app.getToolbarColor());

        // setStatusBarColor and setIndeterminateTintList exist from API 21, so older devices keep
        // the theme's colours.
        if (Build.VERSION.SDK_INT >= 21) {
            // The window only paints the status bar colour while this flag is set.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(app.getNotificationBarColor());
            mLoadingBar.setIndeterminateTintList(ColorStateList.valueOf(app.getPullToRefreshColor()));
        }

        setLogo(mHeaderLogo, app.getBrandingAdapter().getHeaderLogo());
        setLogo(mFooterImage, app.getBrandingAdapter().getFooterLogo());

        // In onCreate the fragments added just before are committed asynchronously, so on a fresh
        // start the container is usually still empty and the else branch runs.
        AlarmFragment content = getActiveContentFragment();
        if (content != null) {
            updateForFragmentProperties(content, false);
        } else {
            mHeaderLogo.setVisibility(mHeaderLogo.getDrawable() != null ? View.VISIBLE : View.GONE);
            mFooterImage.setVisibility(mFooterImage.getDrawable() != null ? View.VISIBLE : View.GONE);
        }
    }

    public Typeface getFontAwesomeTypeface() {
        // Loaded on first call and cached; a missing asset gives the default typeface, and that
        // default is cached as well.
        if (mFontAwesomeTypeface == null) {
            mFontAwesomeTypeface = loadGlyphFont(FONT_AWESOME_ASSET);
        }
        return mFontAwesomeTypeface;
    }

    public Typeface getCorrectTypeface(char glyph) {
        if (GlyphConstants.isAdcGlyph(glyph)) {
            // The second glyph font is likewise loaded only when a glyph first needs it.
            if (mAdcGlyphTypeface == null) {
                mAdcGlyphTypeface = loadGlyphFont(ADC_GLYPH_ASSET);
            }
            return mAdcGlyphTypeface;
        }
        return getFontAwesomeTypeface();
    }

    public int getThemeAttribute(int attrResId) {
        TypedValue typedValue = new TypedValue();
        // resourceId is 0 when the attribute resolves to a plain value or does not resolve at all,
        // so callers get 0 in those cases.
        getTheme().resolveAttribute(attrResId, typedValue, true);
        return typedValue.resourceId;
    }

    // ================ DIALOGS, TOASTS, ACCESSIBILITY ================

    public void showGenericFragmentDialog(final int messageResId) {
        // A title of 0 gives a dialog with no title.
        showGenericFragmentDialog(0, messageResId);
    }

    public void showGenericFragmentDialog(final int titleResId, final int messageResId) {
        // The ids travel in the arguments, not in fields, so the dialog can be rebuilt from saved
        // state.
        Bundle args = new Bundle();
        args.putInt("TITLE_RES_ID", titleResId);
        args.putInt("MESSAGE_RES_ID", messageResId);
        GenericDialogFragment dialog = new GenericDialogFragment();
        dialog.setArguments(args);
        showFragmentDialog(dialog);
    }

    /** Static and public, as the fragment manager makes it again from saved state by its name. */
    public static class GenericDialogFragment extends AlarmDialogFragment {

        @Override
        protected String getTitle() {
            // getArguments is non-null here because showGenericFragmentDialog always sets it; a
            // title of 0 means no title.
            int titleResId = getArguments().getInt("TITLE_RES_ID");
            return titleResId != 0 ? getString(titleResId) : null;
        }

        @Override
        protected String getMessage() {
            // This needs a real string resource: getString throws for an id that does not exist,
            // such as 0.
            return getString(getArguments().getInt("MESSAGE_RES_ID"));
        }

        @Override
        protected void initPositiveButton(TextView button) {
            button.setText(R.string.generic_dialog_dismiss);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button only dismisses the dialog; no result is sent back.
                    getDialog().dismiss();
                }
            });
        }
    }

    public void showWhatsNewFragmentDialog() {
        // The rows come from BrandingUtils each time the dialog builds its list.
        showFragmentDialog(new WhatsNewDialogFragment());
    }

    /** Static and public, as the fragment manager makes it again from saved state by its name. */
    public static class WhatsNewDialogFragment extends AlarmDialogFragment {

        @Override
        protected String getTitle() {
            return getString(R.string.menu_whats_new);
        }

        @Override
        protected BaseAdapter getItemAdapter() {
            // The adapter is an inner class of MainActivity, so the dialog works only while hosted
            // by a MainActivity.
            return ((MainActivity) getActivity()).new WhatsNewAdapter(
                    BrandingUtils.getWhatsNewTitles(getResources()),
                    BrandingUtils.getWhatsNewEntries(getResources()),
                    BrandingUtils.getWhatsNewGlyphs());
        }

        @Override
        protected AdapterView.OnItemClickListener getOnItemClickListener() {
            // The rows are read only; taps are ignored.
            return new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    log.fine("What's new row " + position + " tapped");
                }
            };
        }

        @Override
        protected boolean shouldDisableListItemClicks() {
            // The rows are shown without taking taps.
            return true;
        }

        @Override
        protected void initPositiveButton(TextView button) {
            button.setText(R.string.generic_dialog_dismiss);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
        }
    }

    public void showToastFromBackground(int stringResId) {
        // Defaults to queueing the toast after the current one.
        showToastFromBackground(getString(stringResId), true);
    }

    public void showToastFromBackground(int stringResId, boolean shouldShowAfter) {
        showToastFromBackground(getString(stringResId), shouldShowAfter);
    }

    /**
     * Shows a Toast from any thread. When shouldShowAfter is false the Toast already showing is
     * replaced; otherwise the new one is queued after it.
     */
    public void showToastFromBackground(final String text, final boolean shouldShowAfter) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When queueing, the previous toast is left alone; either way mLastToast now
                // points to the newest toast.
                if (!shouldShowAfter && mLastToast != null) {
                    mLastToast.cancel();
                }
                // Every toast here uses LENGTH_LONG.
                mLastToast = Toast.makeText(MainActivity.this, text, Toast.LENGTH_LONG);
                mLastToast.show();
            }
        });
    }

    public void speak(String text) {
        // Announced through the decor view, so accessibility services read it whichever view has
        // focus.
        getWindow().getDecorView().announceForAccessibility(text);
    }

    // ================ SESSION, PASSCODE, UNIT SWITCHING ================

    public void launchLoginActivity(final int actionCode) {
        // Posted so that request callbacks can call it. finish() runs after login starts, so this
        // activity does not stay behind the login screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                launchLoginActivity(MainActivity.this, actionCode);
                finish();
            }
        });
    }

    public void launchLoginActivity(final int actionCode, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same as the overload above, with an extra string passed to the login screen.
                launchLoginActivity(MainActivity.this, actionCode, extra);
                finish();
            }
        });
    }

    public boolean hasCustomerChanged() {
        return mCustomerChanged;
    }

    /**
     * A unit switch rebuilds the menu for the new unit's permissions (the solar menu and dashboard
     * take over, or give way, when the new unit differs in that) and asks for its dashboard.
     * The flag is reset once that dashboard has been shown.
     */
    public void setCustomerChanged(boolean customerChanged) {
        mCustomerChanged = customerChanged;

        // Only a change to true starts the switch work; false just stores the flag.
        if (customerChanged) {
            // Posted so that the menu finishes its own switch work first.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked against the newly selected unit's permissions, in the same way as in
                    // onCreate.
                    boolean solar = new SolarDashboardPermissionsChecker().hasSufficientPermissions(
                            getApplicationInstance().getCustomerPermissionsPreferencesAdapter().getSelectedPermissionsManager());
                    if (solar != mSolar) {
                        // The new unit has the other home screen and menu, as onCreate picks them.
                        mSolar = solar;
                        // Pages of the old unit are popped first, so Back cannot return to them
                        // after the replace.
                        clearBackStack(true);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_menu, solar ? new SolarMenuFragment() : new MenuFragment())
                                .replace(R.id.fragment_container, solar ? new SolarDashboardFragment() : new DashboardFragment())
                                .commitAllowingStateLoss();
                    } else {
                        // Same kind of unit: the existing menu rebuilds its rows in place.
                        Fragment menu = getFragmentById(R.id.fragment_menu);
                        if (menu instanceof MenuFragment && menu.getView() != null) {
                            ((MenuFragment) menu).doRefresh();
                        }
                    }
                    // Both branches then load the new unit's dashboard. mCustomerChanged stays
                    // true until onDashboardLoaded handles that response.
                    performDashboardRequest();
                }
            });
        }
    }

    public void setPasscodeFragmentIsActive(boolean active) {
        // Pages call this when the lock appears and goes away, which keeps onResume and
        // onBackPressed in step.
        mPasscodeActive = active;
    }

    public void setLaunch(boolean launching) {
        // handleIntent clears this right after queueing the first request; other callers can clear
        // it on their own.
        mLaunch = launching;
    }

    public boolean isConfigurationChanging() {
        // True while the activity is being torn down only to be recreated, for example on
        // rotation.
        return isChangingConfigurations();
    }

    // ================ RESPONSE CACHE AND POLLING LISTENERS ================

    public PersistentCache getResponseCache() {
        // The retained cache, shared by the pages and the cards.
        return mResponseCache;
    }

    public void registerSlowListener(String key, SlowListener listener) {
        // Listeners are held by the retained cache, so registrations survive a rotation along with
        // the cached data.
        mResponseCache.registerSlowListener(key, listener);
    }

    public SlowListener getSlowListener(String key) {
        return mResponseCache.getSlowListener(key);
    }

    public void unregisterSlowListener(String key) {
        mResponseCache.unregisterSlowListener(key);
    }

    // ================ DASHBOARD AND CARDS ================

    /**
     * Queues the dashboard request of the selected unit (the solar one for solar accounts). Its
     * response is cached whole and split into the responses the cards read; then the page is
     * refreshed and, for the request that starts a session, the start-up work is done.
     */
    public void performDashboardRequest() {

        // Captured now: setLaunch(false) follows right after this call.
        final boolean launching = mLaunch;
        // Uses the unit selected at call time; a switch after the request is queued does not
        // change this request.
        final int customerId = getApplicationInstance().getCustomerPermissionsPreferencesAdapter()
                .getSelectedCustomerSessionInfo().getCustomerId();

        // mSolar picks the request type and the listener that handles its response.
        if (mSolar) {
            SolarDashboardRequest request = new SolarDashboardRequest(customerId);
            request.setListener(new SolarDashboardRequestListener(request, launching));
            getApplicationInstance().getRequestProcessor().queueRequest(request);
        } else {
            DashboardRequest request = new DashboardRequest(customerId);
            request.setListener(new DashboardRequestListener(request, launching));
            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }
    }

    public float getDashboardPosition() {
        // Kept in the session adapter on the application, so this position outlives the activity,
        // unlike mDashboardScrollY.
        return getApplicationInstance().getSessionInfoAdapter().getDashboardPosition();
    }

    public void setDashboardPosition(float fraction) {
        getApplicationInstance().getSessionInfoAdapter().setDashboardPosition(fraction);
    }

    public void clearDashboardPosition() {
        getApplicationInstance().getSessionInfoAdapter().clearDashboardPosition();
    }

    public int getDashboardScrollY() {
        // Saved in the instance state, so it survives recreation but not the activity finishing.
        return mDashboardScrollY;
    }

    public void setDashboardScrollY(int scrollY) {
        mDashboardScrollY = scrollY;
    }

    public void addReorderableCard(ReorderableCard card) {
        // The card registry lives on the application, not on this activity.
        getApplicationInstance().addReorderableCard(card);
    }

    public void clearReorderableCards() {
        getApplicationInstance().clearReorderableCards();
    }

    public ReorderableCard getDashboardCardFragment(int cardType) {
        // Looks up the registered card by its type in the application's registry.
        return getApplicationInstance().getDashboardCardFragment(cardType);
    }

    public void setActiveOverlayCard(AlarmCardFragment card) {
        // Pass null to drop the overlay; onBackPressed also clears it on its own.
        mActiveOverlayCard = card;
    }

    public boolean getFooterOpen(Class<?> cardClass) {
        // A missing key gives null, and unboxing that directly would throw, so it reads as false.
        Boolean open = mFooterOpen.get(cardClass);
        return open != null && open;
    }

    public void setFooterOpen(Class<?> cardClass, boolean open) {
        // Entries are never removed, only overwritten with the new state.
        mFooterOpen.put(cardClass, open);
    }

    /**
     * The Peek In button is offered to users who can see image-sensor peeks (permission 1149);
     * write access to it enables the button.
     */
    public boolean showPeekInButton() {
        return getApplicationInstance().getCustomerPermissionsPreferencesAdapter()
                .getSelectedPermissionsManager().hasReadPermissions(1149);
    }

    // ================ THERMOSTATS ================

    public int getSelectedThermostat() {
        // Pager position of the chosen thermostat, kept in the session adapter across activities.
        return getApplicationInstance().getSessionInfoAdapter().getSelectedThermostat();
    }

    public void setSelectedThermostat(int pagerPosition) {
        getApplicationInstance().getSessionInfoAdapter().setSelectedThermostat(pagerPosition);
    }

    public void clearSelectedThermostat() {
        getApplicationInstance().getSessionInfoAdapter().clearSelectedThermostat();
    }

    public boolean hasCompletedScheduleTutorial() {
        // Read from the session adapter; this class never sets it.
        return getApplicationInstance().getSessionInfoAdapter().isScheduleTutorialCompleted();
    }

    // ================ VIDEO ================

    public void setKeepScreenOn() {
        // Posted to the UI thread so that video pages can call it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public void clearKeepScreenOn() {
        // Same posting as setKeepScreenOn, so the two calls run in the order they were made.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    // ================ PRIVATE ================

    private void initViews() {

        // Every view here comes from main_activity; the casts fail fast if the layout changes the
        // view types.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        mMenuPane = findViewById(R.id.fragment_menu);
        mHistoryPane = findViewById(R.id.fragment_history);
        mActionBar = findViewById(R.id.main_action_bar);
        mMenuButton = (TextView) findViewById(R.id.main_action_bar_menu_button);
        mHistoryButton = (TextView) findViewById(R.id.main_action_bar_history_button);
        mTitleView = (TextView) findViewById(R.id.main_action_bar_title);
        mHeaderLogo = (ImageView) findViewById(R.id.main_action_bar_logo);
        mGlyphButton = (TextView) findViewById(R.id.main_action_bar_glyph);
        mProgressIndicator = (IndeterminateProgressBarView) findViewById(R.id.main_progress_indicator);
        mLoadingBar = (ProgressBar) findViewById(R.id.main_loading_bar);
        mFooterImage = (ImageView) findViewById(R.id.main_footer_image);

        // The font is picked for each glyph, as for the page's glyph button.
        mMenuButton.setTypeface(getCorrectTypeface(GLYPH_MENU));
        mMenuButton.setText(Character.toString(GLYPH_MENU));
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });

        mHistoryButton.setTypeface(getCorrectTypeface(GLYPH_HISTORY));
        mHistoryButton.setText(Character.toString(GLYPH_HISTORY));
        mHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHistory();
            }
        });

        // Every drawer event is forwarded to the current page first, when there is one.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                AlarmFragment content = getActiveContentFragment();
                if (content != null) {
                    content.onDrawerSlide(drawerView, slideOffset);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                AlarmFragment content = getActiveContentFragment();
                if (content != null) {
                    content.onDrawerOpened(drawerView);
                }

                // The history list is loaded each time its drawer opens.
                if (drawerView == mHistoryPane) {
                    Fragment history = getFragmentById(R.id.fragment_history);
                    if (history instanceof HistoryFragment && history.getView() != null) {
                        ((HistoryFragment) history).doRefresh();
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                AlarmFragment content = getActiveContentFragment();
                if (content != null) {
                    content.onDrawerClosed(drawerView);
                }

                // On any drawer close, the menu's customer list and the history filters are hidden
                // as well.
                Fragment menu = getFragmentById(R.id.fragment_menu);
                if (menu instanceof MenuFragment && menu.getView() != null) {
                    ((MenuFragment) menu).hideCustomerList(false);
                }

                Fragment history = getFragmentById(R.id.fragment_history);
                if (history instanceof HistoryFragment && history.getView() != null) {
                    ((HistoryFragment) history).hideHistoryFilters(false);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                AlarmFragment content = getActiveContentFragment();
                if (content != null) {
                    content.onDrawerStateChanged(newState);
                }
            }
        });

        // Soft keyboard detection: the window's visible frame shrinks while the keyboard shows.
        final View root = mDrawerLayout;
        // Runs on every layout pass of the window, so the check below has to stay cheap.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: a root of 2000 px with visible.bottom at 1200 leaves 800 px > 500, so
                // the keyboard counts as shown. With visible.bottom at 1900 only 100 px are
                // covered, so it counts as hidden.
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getRootView().getHeight();
                // An empty frame tells nothing; the keyboard is then taken as hidden.
                boolean shown = rootHeight > 0 && visible.bottom > 0 && rootHeight - visible.bottom > rootHeight / 4;

                // Pages are told only when the state flips, not on every layout pass.
                if (shown != mKeyboardShown) {
                    mKeyboardShown = shown;
                    AlarmFragment content = getActiveContentFragment();
                    if (content != null) {
                        content.onKeyboardChanged(shown);
                    }
                }
            }
        });
    }

    private void handleIntent(Intent intent) {

        // Only intents marked FROM_LOGIN start a session; any other intent, including one from
        // onNewIntent without the flag, is ignored.
        if (intent == null || !intent.getBooleanExtra("FROM_LOGIN", false)) {
            return;
        }

        // Each value is handled once; a later recreation must not repeat it.
        intent.removeExtra("FROM_LOGIN");

        // Stays true until setLaunch(false), so a later performDashboardRequest, such as one after
        // the passcode path, still counts as launching.
        mLaunch = true;
        mShowWhatsNew = intent.getBooleanExtra("SHOW_WHATS_NEW", false);
        mShowTutorial = intent.getBooleanExtra("SHOW_TUTORIAL", false);
        // -1 when the extra is absent, which means no page is opened.
        mPendingPage = intent.getIntExtra("ACTIVITY_TO_LAUNCH", -1);

        mPendingArgs = new Bundle();
        // The values are copied into a bundle so that onSaveInstanceState can keep them across
        // recreation; the id is 0 when absent.
        mPendingArgs.putLong("CORRELATED_ID", intent.getLongExtra("CORRELATED_ID", 0));
        mPendingArgs.putString("SENSOR_NAME", intent.getStringExtra("SENSOR_NAME"));
        mPendingArgs.putString("DATE", intent.getStringExtra("DATE"));
        mPendingArgs.putString("JSON_PAYLOAD", intent.getStringExtra("JSON_PAYLOAD"));

        if (hasPasscode()) {
            // The dashboard request and the start-up work wait for the unlock.
            if (!mPasscodeActive) {
                showPasscodeLock(true);
            }
        } else {
            performDashboardRequest();
            // Cleared right after queueing; the listener already holds its own copy of the flag.
            setLaunch(false);
        }
    }

    private boolean hasPasscode() {
        String passcode = getApplicationInstance().getSessionInfoAdapter().getPasscode();
        // Null and empty both mean that no passcode is set.
        return passcode != null && passcode.length() > 0;
    }

    private void showPasscodeLock(boolean fromLogin) {
        PasscodeLockFragment lock = new PasscodeLockFragment();

        // The FROM_LOGIN argument tells the lock that it opens a new session rather than a return
        // from the background.
        if (fromLogin) {
            Bundle args = new Bundle();
            args.putBoolean("FROM_LOGIN", true);
            lock.setArguments(args);
        }

        // Set before attaching, so a Back press or a resume that arrives meanwhile already sees
        // the lock.
        mPasscodeActive = true;
        // Back-stacked like any page, but onBackPressed never pops it while mPasscodeActive is
        // true.
        attachFragment(lock, true, true);
    }

    /**
     * Start-up work of a session: the tutorial, the what's new dialog, and the page a tapped
     * notification asked for.
     */
    private void runStartupWork() {

        // Each flag is cleared before it is acted on, so another launching response cannot repeat
        // the step.
        if (mShowTutorial) {
            mShowTutorial = false;
            // Marked complete when the tutorial starts, not when it ends.
            getApplicationInstance().getSessionInfoAdapter().setFirstTimeTutorialCompleted(true);
            startActivity(new Intent(this, TutorialActivity.class));
        }

        if (mShowWhatsNew) {
            mShowWhatsNew = false;
            showWhatsNewFragmentDialog();
        }

        // The pending page is read, then cleared, so it opens only once; null arguments become an
        // empty bundle.
        int page = mPendingPage;
        Bundle pendingArgs = mPendingArgs != null ? mPendingArgs : new Bundle();
        mPendingPage = -1;
        mPendingArgs = null;

        // Pages that only need the dashboard give null, and nothing is attached.
        AlarmFragment fragment = createPageToLaunch(page, pendingArgs);
        if (fragment != null) {
            log.fine("Opening the page asked for by the notification, ACTIVITY_TO_LAUNCH=" + page);
            attachFragment(fragment, true, true);
        }
    }

    private AlarmFragment createPageToLaunch(int page, Bundle pendingArgs) {

        AlarmFragment fragment = null;
        Bundle args = new Bundle();
        // 0 when no id was passed with the intent.
        long correlatedId = pendingArgs.getLong("CORRELATED_ID", 0);

        switch (page) {
            case 2:
                fragment = new SecurityFragment();
                break;
            case 3:
                // Example: a CORRELATED_ID of 42 becomes CLIP_IDS = [42], a list with one clip.
                args.putLongArray("CLIP_IDS", new long[] { correlatedId });
                fragment = new SavedClipPlaybackFragment();
                fragment.setArguments(args);
                break;
            case 4:
                args.putString("SENSOR_NAME", pendingArgs.getString("SENSOR_NAME"));
                args.putString("DATE_FORMATTED", pendingArgs.getString("DATE"));
                args.putLong("EVENT_ID", correlatedId);
                // The details page is opened as a single frame: frame 0 of 1, not marked as last.
                args.putInt("CURRENT_FRAME", 0);
                args.putInt("FRAME_COUNT", 1);
                args.putBoolean("IS_LAST", false);
                fragment = new ImageSensorDetailsFragment();
                fragment.setArguments(args);
                break;
            case 5:
                // Tells the map that it was opened from a push.
                args.putBoolean("FROM_PUSH", true);
                fragment = new PowerOutageMapFragment();
                fragment.setArguments(args);
                break;
            case 6:
                fragment = new GarageDoorsFragment();
                break;
            case 7:
                fragment = new LocksFragment();
                break;
            case 9:
                // The payload string is handed on unread.
                args.putString("JSON_PAYLOAD", pendingArgs.getString("JSON_PAYLOAD"));
                fragment = new WebViewAberrationEngineFragment();
                fragment.setArguments(args);
                break;
            default:
                // -1, 1 and 8: the dashboard only
                break;
        }

        return fragment;
    }

    /**
     * After a dashboard response: the page refreshes from the cache, a unit switch is completed,
     * and the start-up work runs when the request was the one that started the session.
     */
    private void onDashboardLoaded(boolean launching) {

        // History reloads only after a unit switch; otherwise the page refresh below is enough.
        if (mCustomerChanged) {
            Fragment history = getFragmentById(R.id.fragment_history);
            if (history instanceof HistoryFragment && history.getView() != null) {
                ((HistoryFragment) history).doRefresh();
            }
        }

        AlarmFragment content = getActiveContentFragment();
        if (content != null) {
            // The page reads the cache, which the listener filled before posting this call.
            content.doRefresh();
        }

        // The new unit's dashboard and history have been refreshed.
        mCustomerChanged = false;

        // Hidden on the UI thread after the refresh; doRequestFinished also hides it.
        hideProgressIndicator();

        // Only the request queued while mLaunch was true runs the start-up work; a later refresh
        // does not.
        if (launching) {
            runStartupWork();
        }
    }

    private static <T> ArrayList<T> orEmpty(ArrayList<T> list) {
        // Example: a null list becomes a new empty list, so the setters of the derived responses
        // never receive null.
        return list != null ? list : new ArrayList<T>();
    }

    /**
     * The orientation a page asks for: landscape, portrait, or whatever the device has.
     */
    private int orientationFor(AlarmFragment fragment) {
        // UNSPECIFIED lets the system and the sensor decide.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        if (fragment != null) {
            // Landscape wins when a page asks for both; SENSOR_LANDSCAPE allows either landscape
            // direction.
            if (fragment.locksToLandscape()) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            } else if (fragment.locksToPortrait()) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }

        return orientation;
    }

    private void setLogo(ImageView imageView, byte[] logo) {
        Bitmap bitmap = null;
        // Null or empty bytes, and bytes that decodeByteArray cannot decode, all give a null
        // bitmap, so the image is cleared in each of those cases.
        if (logo != null && logo.length > 0) {
            bitmap = BitmapFactory.decodeByteArray(logo, 0, logo.length);
        }
        imageView.setImageBitmap(bitmap);
    }

    private Typeface loadGlyphFont(String assetName) {
        // FontCache gives null when the asset is missing; the default typeface is used then.
        Typeface typeface = FontCache.getFont(assetName, this);
        return typeface != null ? typeface : Typeface.DEFAULT;
    }

    /**
     * Kept across configuration changes: the cards and pages read their data only from the cache.
     */
    private static class RetainedState {
        /**
         * The two fields are filled by onRetainCustomNonConfigurationInstance and read back at the
         * start of onCreate.
         */
        PersistentCache mmResponseCache;
        HashMap<Class<?>, Boolean> mmFooterOpen;
    }

    /**
     * Rows come from three parallel arrays: row i pairs titles[i], entries[i] and glyphs[i].
     */
    private class WhatsNewAdapter extends BaseAdapter {

        private LayoutInflater mmInflater;
        private String[] mmTitles;
        private String[] mmEntries;
        private char[] mmGlyphs;

        public WhatsNewAdapter(String[] titles, String[] entries, char[] glyphs) {
            mmInflater = LayoutInflater.from(MainActivity.this);
            mmTitles = titles;
            mmEntries = entries;
            mmGlyphs = glyphs;
        }

        @Override
        public int getCount() {
            // The shortest array sets the row count, so no index runs past an array. Example: 5
            // titles, 4 entries and 6 glyphs give 4 rows.
            return Math.min(mmTitles.length, Math.min(mmEntries.length, mmGlyphs.length));
        }

        @Override
        public Object getItem(int position) {
            // The title stands for the row; the entry and glyph are read only in getView.
            return mmTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows are reused, and every field is rebound below, so no text from an old
            // row remains.
            if (view == null) {
                view = mmInflater.inflate(R.layout.whats_new_item, parent, false);
            }

            TextView title = (TextView) view.findViewById(R.id.whats_new_item_title);
            TextView entry = (TextView) view.findViewById(R.id.whats_new_item_entry);
            TextView glyph = (TextView) view.findViewById(R.id.whats_new_item_glyph);

            title.setText(mmTitles[position]);
            entry.setText(mmEntries[position]);
            glyph.setTypeface(getCorrectTypeface(mmGlyphs[position]));
            glyph.setText(Character.toString(mmGlyphs[position]));
            // Glyphs take the brand colour, read from the application on each bind.
            glyph.setTextColor(getApplicationInstance().getBrandingColor());

            return view;
        }
    }

    /**
     * One listener per request; it remembers whether that request started the session.
     */
    private class DashboardRequestListener extends BaseMainActivityTokenRequestListener<GetDashboardResponse> {

        private boolean mmLaunching;

        public DashboardRequestListener(DashboardRequest request, boolean launching) {
            super(MainActivity.this.getApplicationInstance(), MainActivity.this, request);
            // Copied from performDashboardRequest's snapshot, so later changes to mLaunch do not
            // affect this response.
            mmLaunching = launching;
        }

        @Override
        protected void notifyTokenValid(GetDashboardResponse response) {

            // Nothing else caches what the cards read, so the response is split here.
            mResponseCache.cacheResponse(response);

            // Always cached, even when every status list is missing, with the missing lists made
            // empty.
            GetCurrentStatusNewResponse status = new GetCurrentStatusNewResponse();
            status.setAlarmItems(orEmpty(response.getAlarmItems()));
            status.setTroubleItems(orEmpty(response.getTroubleItems()));
            status.setArmingStateItems(orEmpty(response.getArmingStateItems()));
            status.setSensorStatusItems(orEmpty(response.getSensorStatusItems()));
            status.setHasSearchRadius(response.hasSearchRadius());
            mResponseCache.cacheResponse(status);

            // Card settings are cached only when the dashboard carries them.
            if (response.getDashboardCardSettings() != null) {
                GetDashboardCardSettingsResponse cardSettings = new GetDashboardCardSettingsResponse();
                cardSettings.setDashboardCardSettingsList(response.getDashboardCardSettings());
                mResponseCache.cacheResponse(cardSettings);
            }

            // Keyed on arming states: without them no security-list response is built from this
            // dashboard, even when sensor items exist.
            if (response.getArmingStateItems() != null) {
                GetSecuritySystemListResponse security = new GetSecuritySystemListResponse();
                security.setPanelType(response.getPanelType());
                security.setArmingStateItems(response.getArmingStateItems());
                security.setSensorStatusItems(orEmpty(response.getSensorStatusItems()));
                mResponseCache.cacheResponse(security);
            }

            // The lights card tells by this response whether it has lights (edit list, add-cards card).
            if (response.getLightGroupItems() != null) {
                GetLightsListResponse lights = new GetLightsListResponse();
                lights.setGroupsList(response.getLightGroupItems());
                mResponseCache.cacheResponse(lights);
            }

            // Each device list below is cached only when its part of the dashboard is present; an
            // absent part builds no response of that type.
            if (response.getLockItems() != null) {
                GetLocksListResponse locks = new GetLocksListResponse();
                locks.setLocksList(response.getLockItems());
                mResponseCache.cacheResponse(locks);
            }

            if (response.getGarageDoorItems() != null) {
                GetGarageDoorsListResponse garageDoors = new GetGarageDoorsListResponse();
                garageDoors.setGarageDoorsList(response.getGarageDoorItems());
                mResponseCache.cacheResponse(garageDoors);
            }

            // Thermostats are required; the remote sensors are optional and become an empty list
            // when absent.
            if (response.getThermostatItems() != null) {
                GetThermostatsListResponse thermostats = new GetThermostatsListResponse();
                thermostats.setThermostatsList(response.getThermostatItems());
                thermostats.setRemoteTemperatureSensorsList(orEmpty(response.getRemoteTemperatureSensorItems()));
                mResponseCache.cacheResponse(thermostats);
            }

            if (response.getCameraItems() != null) {
                GetCameraListResponse cameras = new GetCameraListResponse();
                cameras.setCameraList(response.getCameraItems());
                // The dashboard carries no SVR list; the card compares it, so it is empty here.
                cameras.setSvrList(new ArrayList<SVRListItem>());
                mResponseCache.cacheResponse(cameras);
            }

            // Pets are required; the fences are optional and default to empty.
            if (response.getPetItems() != null) {
                GetPetsResponse pets = new GetPetsResponse();
                pets.setPets(response.getPetItems());
                pets.setTaggFences(orEmpty(response.getFenceItems()));
                mResponseCache.cacheResponse(pets);
            }

            // Any one of the three parts is enough; the absent ones become empty lists.
            if (response.getWaterValveItems() != null || response.getWaterSensorItems() != null
                    || response.getSumpPumpItems() != null) {
                GetWaterListResponse water = new GetWaterListResponse();
                water.setWaterValvesList(orEmpty(response.getWaterValveItems()));
                water.setWaterSensorsList(orEmpty(response.getWaterSensorItems()));
                water.setSumpPumpsList(orEmpty(response.getSumpPumpItems()));
                mResponseCache.cacheResponse(water);
            }

            // Cached only when the behaviour list is present.
            if (response.getBehaviorList() != null) {
                GetWellnessBehaviorResponse wellness = new GetWellnessBehaviorResponse();
                wellness.setBehaviorList(response.getBehaviorList());
                mResponseCache.cacheResponse(wellness);
            }

            // The cache writes above run on whichever thread delivers the response; only the page
            // work moves to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDashboardLoaded(mmLaunching);
                }
            });
        }

        @Override
        protected void doRequestFinished() {
            // Hides the indicator when the base listener reports that the request has finished.
            hideProgressIndicator();
        }
    }

    /**
     * Listens for the solar dashboard; its response is cached as it is, with no split into card
     * responses.
     */
    private class SolarDashboardRequestListener extends BaseMainActivityTokenRequestListener<GetSolarDashboardResponse> {

        private boolean mmLaunching;

        public SolarDashboardRequestListener(SolarDashboardRequest request, boolean launching) {
            super(MainActivity.this.getApplicationInstance(), MainActivity.this, request);
            mmLaunching = launching;
        }

        @Override
        protected void notifyTokenValid(GetSolarDashboardResponse response) {

            // Cached whole; the solar dashboard page reads it from the cache.
            mResponseCache.cacheResponse(response);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same follow-up as the standard dashboard, including the start-up work when
                    // launching.
                    onDashboardLoaded(mmLaunching);
                }
            });
        }

        @Override
        protected void doRequestFinished() {
            // Same as the standard listener: the indicator is hidden once the request finishes.
            hideProgressIndicator();
        }
    }
}
