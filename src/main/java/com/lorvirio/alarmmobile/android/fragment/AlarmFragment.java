package com.lorvirio.alarmmobile.android.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.AlarmMobile;
import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.PersistentCache;
import com.lorvirio.alarmmobile.android.util.ProgressPulseAnimation;
import com.lorvirio.alarmmobile.android.util.PullToRefreshListener;
import com.lorvirio.alarmmobile.android.util.ScreenUtils;
import com.lorvirio.alarmmobile.android.util.ThermostatsPollingManager;
import com.lorvirio.alarmmobile.android.view.PullToRefreshView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.SlowListener;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;

import java.util.ArrayList;

/**
 * Base Fragment
 */
public abstract class AlarmFragment extends Fragment implements DrawerLayout.DrawerListener, PullToRefreshListener {
    protected int mDrawerState;

    // Used to make certain views pulse while a long running operation is processed
    protected SparseArray<ProgressPulseAnimation> mPulseAnimations;

    // Keeps track of slow operations
    protected SlowListener mSlowListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Grab the SlowListener, if it is being used by this Fragment
        mSlowListener = getSlowListener();
        // The listener is looked up through getSlowListener(), which returns null unless this
        // fragment is already active. The new fragment instance takes over a listener that
        // survived recreation, and the activity reference is refreshed so callbacks reach the
        // current activity.
        if (mSlowListener != null) {
            mSlowListener.handleNewFragment(this);
            ((BaseMainActivityTokenRequestListener) mSlowListener).updateActivityReference(getMainActivity());
        }

        if (savedInstanceState != null) {
            // The drawer state is restored under the same key that onSaveInstanceState writes, so
            // the two key strings must stay identical.
            mDrawerState = savedInstanceState.getInt("EXTRA_DRAWER_STATE");
        }

        // Create the SparseArray of animations for this fragment
        mPulseAnimations = new SparseArray<ProgressPulseAnimation>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clicks are re-enabled once the fragment is attached to its activity. dismissActiveDialog
        // does the same after closing a dialog.
        getMainActivity().setCanClick(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Subclasses return false from shouldUpdateForProperties to keep MainActivity from
        // reapplying action bar, orientation and menu properties on every start.
        if (this.shouldUpdateForProperties()) {
            getMainActivity().updateForFragmentProperties(this, false);
        }

        // Fragments that do not use the horizontal loading bar hide it on start, so a bar left
        // visible by the previous fragment does not stay on screen.
        if (!usesLoadingBar()) {
            this.hideLoadingBar();
        }

        // The refresh listener is attached only when canRefresh() is true and a PullToRefreshView
        // is supplied. Both default to off.
        if (this.canRefresh() && getRefreshableView() != null) {
            getRefreshableView().setOnRefreshListener(this);
        }

        // Pulse animations are started for every id the SlowListener still tracks, and stopped
        // again in onStop.
        this.startAnimations();

        // Tracked only if active, so starts of fragments that are not the content, menu or history
        // fragment are not recorded.
        trackAction(getClass().getSimpleName() + " started");
    }

    @Override
    public void onStop() {
        super.onStop();

        this.stopAnimations();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("EXTRA_DRAWER_STATE", mDrawerState);
    }

    @Override
    public void updateForProgressToRefresh(final float progress)
    {
        getMainActivity().updateForProgressToRefresh(progress);
    }

    @Override
    public void performRefresh()
    {
        // The refresh is started before the action bar progress indicator is shown.
        // clearRefreshing hides the indicator again once the subclass finishes.
        doRefresh();
        showProgressIndicator(true);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // do nothing
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // 1 is stored on open, and STATE_IDLE (0) is stored on close. onDrawerStateChanged is
        // ignored, so only these two values are ever written here.
        mDrawerState = 1;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        mDrawerState = DrawerLayout.STATE_IDLE;
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // do nothing
    }

    /**
     * Creates a divider separating views
     *
     * @return The divider.
     */
    public View createDivider() {
        View divider = new View(getMainActivity());
        // The divider is a full-width view 0.25dp tall, converted to pixels by ScreenUtils.
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPixels(0.25f)));
        divider.setBackgroundColor(getResources().getColor(R.color.card_divider_color));
        return divider;
    }

    /**
     * Is the fragment active?
     *
     * @return Is the fragment active?
     */
    public boolean isActiveFragment() {
        boolean active = false;

        try {
            // A fragment counts as active only while it is added and is the activity's content
            // fragment, the fragment_menu fragment or the fragment_history fragment. Nearly every
            // helper below is guarded by this check, so calls from fragments in the back stack or
            // already detached do nothing.
            if (this.isAdded()
                    && (this.equals(getMainActivity().getActiveContentFragment())
                    || this.equals(getMainActivity().getFragmentById(R.id.fragment_menu))
                    || this.equals(getMainActivity().getFragmentById(R.id.fragment_history)))) {
                active = true;
            }
        }
        // Any failure while checking means the fragment is treated as inactive.
        catch (Exception e) {
            // A detached fragment has no activity, so getMainActivity() returns null and the calls
            // above throw. Catching that and reporting inactive lets background callbacks call
            // these helpers at any time.
            active = false;
        }

        return active;
    }

    /**
     * Gets the MainActivity
     *
     * @return The MainActivity
     */
    public MainActivity getMainActivity() {
        return (MainActivity) this.getActivity();
    }

    /**
     * Gets the AlarmMobile instance.
     *
     * @return AlarmMobile
     */
    public AlarmMobile getApplicationInstance() {
        return AlarmMobile.getApplicationInstance();
    }

    /**
     * Get the customer id from the currently selected system.
     *
     * @return The customer id from the currently selected system.
     */
    public int getSelectedCustomerId() {
        // Returns -1 when inactive, so callers must treat -1 as "no customer" rather than a real
        // id.
        return this.isActiveFragment()
                ? getApplicationInstance().getCustomerPermissionsPreferencesAdapter().getSelectedCustomerSessionInfo().getCustomerId()
                : -1;
    }

    /**
     * Gets the unit description for the currently selected system.
     *
     * @return The unit description for the currently selected system.
     */
    protected String getSelectedUnitDescription() {
        // Returns an empty string, never null, when inactive.
        return this.isActiveFragment()
                ? getApplicationInstance().getCustomerPermissionsPreferencesAdapter().getSelectedCustomerSessionInfo().getUnitDescription()
                : "";
    }

    /**
     * Get if this user has read permissions to a specific permission id.
     *
     * @param permissionId The permission id for which to check.
     * @return Does this user have read access to the permission id?
     */
    public boolean hasReadPermission(int permissionId) {
        return getApplicationInstance().getCustomerPermissionsPreferencesAdapter().getSelectedPermissionsManager().hasReadPermissions(permissionId);
    }

    /**
     * Get if this user has write permissions to a specific permission id.
     *
     * @param permissionId The permission id for which to check.
     * @return Does this user have write access to the permission id?
     */
    public boolean hasWritePermission(int permissionId) {
        return getApplicationInstance().getCustomerPermissionsPreferencesAdapter().getSelectedPermissionsManager().hasWritePermissions(permissionId);
    }

    /**
     * Get if the system has security
     *
     * @return if system has security
     */
    public boolean systemHasSecurity() {
        // Security is inferred from write access to permission 1511, not from read access.
        return hasWritePermission(1511);
    }

    /**
     * Start a new Fragment
     *
     * @param frag The AlarmFragment to be started.
     */
    protected void startNewFragment(AlarmFragment frag, boolean addToBackStack) {
        if (this.isActiveFragment()) {
            getMainActivity().attachFragment(frag, addToBackStack, true);
        }
    }

    /**
     * Replace this fragment with another.
     *
     * @param frag The AlarmFragment replacing this one.
     */
    protected void replaceFragment(AlarmFragment frag) {
        if (this.isActiveFragment()) {
            getMainActivity().replaceFragment(frag);
        }
    }

    /**
     * Show a dialog in the current fragment.
     *
     * @param dialog The dialog to be displayed,
     */
    protected void showFragmentDialog(DialogFragment dialog) {
        if (this.isActiveFragment()) {
            getMainActivity().showFragmentDialog(dialog);
        }
    }

    /**
     * Dismiss the active dialog.
     */
    protected void dismissActiveDialog() {
        if (this.isActiveFragment()) {
            getMainActivity().dismissActiveDialog();
            // Clicks are re-enabled after dismissal, matching onActivityCreated.
            getMainActivity().setCanClick(true);
        }
    }

    /**
     * Shows a generic dialog with the provided message.
     *
     * @param messageResourceId The id of the message to be displayed.
     */
    protected void showGenericFragmentDialog(int messageResourceId) {
        if (this.isActiveFragment()) {
            getMainActivity().showGenericFragmentDialog(messageResourceId);
        }
    }

    /**
     * Shows a generic dialog with the provided title and message.
     *
     * @param titleResourceId   The id of the title to be shown on the dialog.
     * @param messageResourceId The id of the message to be displayed.
     */
    protected void showGenericFragmentDialog(int titleResourceId, int messageResourceId) {
        if (this.isActiveFragment()) {
            getMainActivity().showGenericFragmentDialog(titleResourceId, messageResourceId);
        }
    }

    /**
     * Tracks an action through the MainActivity.
     *
     * @param destinationAction The action to be tracked.
     */
    public void trackAction(String destinationAction) {
        if (this.isActiveFragment()) {
            getMainActivity().trackAction(destinationAction);
        }
    }

    /**
     * Allows UI elements to be updated from background threads.
     *
     * @param runnable The Runnable containing the code to be executed.
     */
    public void runOnUiThread(Runnable runnable) {
        if (this.isActiveFragment()) {
            getMainActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Allows Toasts to be displayed from background threads.
     *
     * @param stringResId The String resource of the text to be displayed in the Toast.
     */
    public void showToastFromBackground(final int stringResId) {
        if (this.isActiveFragment()) {
            getMainActivity().showToastFromBackground(stringResId);
        }
    }

    /**
     * Allows Toasts to be displayed from background threads.
     *
     * @param toastText The text to be displayed in the Toast.
     */
    public void showToastFromBackground(final String toastText) {
        if (this.isActiveFragment()) {
            getMainActivity().showToastFromBackground(toastText);
        }
    }

    /**
     * Allows Toasts to be displayed from background threads.
     *
     * @param stringResId       The String resource of the text to be displayed in the Toast.
     * @param shouldShowAfter   true if this Toast should be shown after the currently running Toast, false otherwise.
     */
    public void showToastFromBackground(final int stringResId, final boolean shouldShowAfter) {
        if (this.isActiveFragment()) {
            getMainActivity().showToastFromBackground(stringResId, shouldShowAfter);
        }
    }

    /**
     * Allows Toasts to be displayed from background threads.
     *
     * @param toastText         The text to be displayed in the Toast.
     * @param shouldShowAfter   true if this Toast should be shown after the currently running Toast, false otherwise.
     */
    public void showToastFromBackground(final String toastText, final boolean shouldShowAfter) {
        if (this.isActiveFragment()) {
            getMainActivity().showToastFromBackground(toastText, shouldShowAfter);
        }
    }

    /**
     * Stores a BaseResponse in the PersistentCache.
     *
     * @param response The response to be cached.
     * @param <T>      The type of BaseResponse to be cached.
     */
    protected <T extends BaseResponse> void cacheResponse(T response) {
        if (this.isActiveFragment()) {
            PersistentCache responseCache = getMainActivity().getResponseCache();

            if (responseCache != null) {
                responseCache.cacheResponse(response);
            }
        }
    }

    /**
     * Fetches and returns the cached BaseResponse of the specified type.
     *
     * @param responseTypeClass The Class of BaseResponse to be retrieved
     * @param <T>               The type of BaseResponse to be retrieved.
     * @return The BaseResponse as retrieved from the PersistentCache.
     */
    public <T extends BaseResponse> T getCachedResponse(Class<T> responseTypeClass) {
        // Returns null both when inactive and when the activity has no response cache, so callers
        // cannot tell a cache miss from an inactive fragment.
        if (this.isActiveFragment()) {
            PersistentCache responseCache = getMainActivity().getResponseCache();

            if (responseCache != null) {
                return responseCache.getCachedResponse(responseTypeClass);
            }
        }

        return null;
    }

    /**
     * Removes a cached BaseResponse from the PersistentCache.
     *
     * @param responseTypeClass The Class of BaseResponse to be removed.
     * @param <T>               The type of BaseResponse to be removed.
     */
    public <T extends BaseResponse> void clearCachedResponse(Class<T> responseTypeClass) {
        if (this.isActiveFragment()) {
            PersistentCache responseCache = getMainActivity().getResponseCache();

            if (responseCache != null) {
                responseCache.clearCachedResponse(responseTypeClass);
            }
        }
    }

    /**
     * Should the cached BaseResponse be refreshed?
     *
     * @param responseTypeClass The Class of BaseResponse to be retrieved
     * @param <T>               The type of BaseResponse to be retrieved.
     */
    protected <T extends BaseResponse> boolean shouldRefreshCachedResponse(Class<T> responseTypeClass) {
        if (this.isActiveFragment()) {
            PersistentCache responseCache = getMainActivity().getResponseCache();

            if (responseCache != null) {
                return responseCache.shouldRefreshCachedResponse(responseTypeClass);
            }
        }

        // False when inactive or when there is no cache, so an inactive fragment never triggers a
        // refresh from here.
        return false;
    }

    /**
     * Marks a cached BaseResponse as invalid, making it eligible to be replaced with new data.
     *
     * @param responseTypeClass The Class of BaseResponse to be invalidated.
     * @param <T>               The type of BaseResponse to be invalidated.
     */
    protected <T extends BaseResponse> void invalidateCachedResponse(Class<T> responseTypeClass) {
        if (this.isActiveFragment()) {
            PersistentCache responseCache = getMainActivity().getResponseCache();

            if (responseCache != null) {
                responseCache.invalidateCachedResponse(responseTypeClass);
            }
        }
    }

    /**
     * Clears the cache in the Persistent Cache.
     */
    protected void clearCache() {
        if (this.isActiveFragment()) {
            PersistentCache responseCache = getMainActivity().getResponseCache();

            if (responseCache != null) {
                responseCache.clearCache();
            }
        }
    }

    /**
     * Request a single update to the Thermostats polling list.
     *
     * @param forceUpdateCommand     Passed on to the ThermostatsPollingManager.
     */
    protected void requestSingleThermostatsUpdate(boolean forceUpdateCommand) {
        // The thermostat polling helpers are not gated by isActiveFragment(). They act on the
        // application-wide manager even from background fragments.
        getApplicationInstance().getThermostatsPollingManager().requestSingleUpdate(forceUpdateCommand);
    }

    /**
     * Starts polling Thermostats.
     *
     * @param forceUpdateCommand             Passed on to the ThermostatsPollingManager.
     * @param calledAfterWebServiceResponse  Whether this is called after a web service response.
     */
    protected void startThermostatsPolling(boolean forceUpdateCommand, boolean calledAfterWebServiceResponse)
    {
        getApplicationInstance().getThermostatsPollingManager().startPolling(forceUpdateCommand, calledAfterWebServiceResponse);
    }

    /**
     * Starts polling Thermostats.
     *
     * @param forceUpdateCommand             Passed on to the ThermostatsPollingManager.
     * @param calledAfterWebServiceResponse  Whether this is called after a web service response.
     * @param pollingThermostats             ArrayList of ids of the thermostats to be polled.
     */
    protected void startThermostatsPolling(boolean forceUpdateCommand, boolean calledAfterWebServiceResponse, ArrayList<Integer> pollingThermostats)
    {
        getApplicationInstance().getThermostatsPollingManager().startPolling(forceUpdateCommand, calledAfterWebServiceResponse, pollingThermostats);
    }

    /**
     * Stops polling Thermostats.
     */
    protected void stopThermostatsPolling()
    {
        getApplicationInstance().getThermostatsPollingManager().stopPolling();
    }

    /**
     * Is ThermostatsPollingManager actively polling Thermostats?
     *
     * @return True if ThermostatsPollingManager is actively polling Thermostats. False otherwise.
     */
    protected boolean isPerformingThermostatPolling()
    {
        return getApplicationInstance().getThermostatsPollingManager().isPolling();
    }

    /**
     * Is ThermostatsPollingManager actively polling a specific Thermostat?
     *
     * @param deviceId Thermostat id to check if polling.
     * @return True if ThermostatsPollingManager is actively polling the thermostat with matching deviceId. False otherwise.
     */
    protected boolean isPerformingThermostatPolling(int deviceId)
    {
        return getApplicationInstance().getThermostatsPollingManager().isPolling(deviceId);
    }

    /**
     * Set the ThermostatsPollingManagerListener callback of ThermostatsPollingManager.
     *
     * @param listener Listener implementation to register.
     */
    protected void setThermostatsPollingManagerListener(ThermostatsPollingManager.ThermostatsPollingManagerListener listener)
    {
        getApplicationInstance().getThermostatsPollingManager().setThermostatsPollingManagerListener(listener);
    }

    /**
     * Clears the ThermostatsPollingManagerListener callback of ThermostatsPollingManager.
     */
    protected void clearThermostatsPollingManager()
    {
        getApplicationInstance().getThermostatsPollingManager().clearThermostatsPollingManagerListener();
    }

    /**
     * Registers the SlowListener with the MainActivity and the current AlarmFragment.
     *
     * @param slowListener The SlowListener to be registered.
     */
    public void registerSlowListener(SlowListener slowListener) {
        // Nothing happens when inactive: the passed listener is neither stored nor registered, and
        // the old one stays in place.
        if (this.isActiveFragment()) {
            // If a SlowListener already exists, transfer the polling ids with their
            // original and desired states, then cancel the previous listener.
            if (mSlowListener != null) {
                // Tracked ids with their original and desired states move to the new listener
                // before the old one is cancelled, so pending operations keep pulsing and can
                // still be confirmed.
                for (int id : mSlowListener.getIds()) {
                    slowListener.addId(id, mSlowListener.getOriginalState(id), mSlowListener.getDesiredState(id));
                }

                mSlowListener.cancel();
            }

            // Save a reference to the new SlowListener
            mSlowListener = slowListener;

            // Register the SlowListener with the MainActivity
            getMainActivity().registerSlowListener(getSlowListenerKey(), slowListener);
        }
    }

    /**
     * Gets the current SlowListener from the MainActivity.
     *
     * @return The current SlowListener, if there is one.
     */
    public SlowListener getSlowListener() {
        if (this.isActiveFragment()) {
            return getMainActivity().getSlowListener(getSlowListenerKey());
        } else {
            return null;
        }
    }

    /**
     * Unregisters the current SlowListener from the MainActivity.
     */
    public void unregisterSlowListener() {
        if (this.isActiveFragment()) {
            getMainActivity().unregisterSlowListener(getSlowListenerKey());

            // Set Listener to null
            mSlowListener = null;
        }
    }

    /**
     * Shows the ProgressBar in the action bar.
     *
     * @param startPulseImmediately Passed on to the MainActivity.
     */
    protected void showProgressIndicator(boolean startPulseImmediately) {
        if (this.isActiveFragment()) {
            getMainActivity().showProgressIndicator(startPulseImmediately);
        }
    }

    /**
     * Hides the ProgressBar in the action bar.
     */
    protected void hideProgressIndicator() {
        if (this.isActiveFragment()) {
            getMainActivity().hideProgressIndicator();
        }
    }

    /**
     * Shows the horizontal ProgressBar
     */
    protected void showLoadingBar() {
        if (this.isActiveFragment()) {
            getMainActivity().showLoadingBar();
        }
    }

    /**
     * Hides the horizontal ProgressBar
     */
    protected void hideLoadingBar() {
        if (this.isActiveFragment()) {
            getMainActivity().hideLoadingBar();
        }
    }

    /**
     * Gets the glyph font Typeface.
     *
     * @return The glyph font Typeface, or null if the fragment is not active.
     */
    protected Typeface getFontAwesomeTypeface() {
        if (this.isActiveFragment()) {
            return getMainActivity().getFontAwesomeTypeface();
        } else {
            return null;
        }
    }

    /**
     * Gets the correct Typeface needed for the supplied character.
     *
     * @param fontAwesomeChar A single glyph character.
     *                        This is used to determine the correct Typeface to be returned.
     * @return The correct Typeface to be used on the TextView containing the supplied character.
     */
    protected Typeface getCorrectTypeface(char fontAwesomeChar) {
        if (this.isActiveFragment()) {
            return getMainActivity().getCorrectTypeface(fontAwesomeChar);
        } else {
            return null;
        }
    }

    /**
     * Gets the Bundle containing the results of the last set of calls from this AlarmFragment
     *
     * @return The Bundle containing the results.
     */
    protected Bundle getFragmentResults() {
        if (this.isActiveFragment()) {
            return getMainActivity().getFragmentResults();
        } else {
            return null;
        }
    }

    /**
     * Sets the Bundle containing the results of the last set of calls from this AlarmFragment
     *
     * @param fragmentResults The Bundle containing the results.
     */
    protected void setFragmentResults(Bundle fragmentResults) {
        if (this.isActiveFragment()) {
            getMainActivity().setFragmentResults(fragmentResults);
        }
    }

    /**
     * Clears the Bundle containing the results of the last set of calls from this AlarmFragment
     */
    protected void clearFragmentResults() {
        if (this.isActiveFragment()) {
            getMainActivity().clearFragmentResults();
        }
    }

    /**
     * Are we returning to the dashboard?
     *
     * @return areWeReturningToTheDashboard
     */
    protected boolean isReturningToDashboard() {
        return this.isActiveFragment() && getMainActivity().isReturningToDashboard();
    }

    /**
     * Has customer changed?
     *
     * @return hasCustomerChanged
     */
    protected boolean hasCustomerChanged() {
        return this.isActiveFragment() && getMainActivity().hasCustomerChanged();
    }

    /**
     * Set if the customer has changed.
     *
     * @param customerChanged
     */
    protected void setCustomerChanged(boolean customerChanged) {
        if (this.isActiveFragment()) {
            getMainActivity().setCustomerChanged(customerChanged);
        }
    }

    /**
     * Add an animation to watch.
     *
     * @param resourceId The resource id of the View that should pulse.
     * @param pulseAnim  The ProgressPulseAnimation object that should be started while a slow operation is taking place.
     */
    protected void registerAnimation(int resourceId, ProgressPulseAnimation pulseAnim) {
        ProgressPulseAnimation previousPulseAnim = mPulseAnimations.get(resourceId);

        if (previousPulseAnim != null) {
            // A replaced animation is stopped first, so the old one does not keep pulsing after it
            // leaves the map.
            previousPulseAnim.stop(true);
        }

        // Keys are the view resource ids, and they must match the ids the SlowListener tracks for
        // start and stop lookups to find them.
        mPulseAnimations.put(resourceId, pulseAnim);
    }

    /**
     * For activities with slow elements, start the pulsing animations.
     */
    public void startAnimations() {
        if (mSlowListener != null) {
            for (int id : mSlowListener.getIds()) {
                ProgressPulseAnimation animation = mPulseAnimations.get(id);

                if (animation != null) {
                    animation.start();
                }
            }
        }
    }

    /**
     * Start the pulsing animation for a specific slow element.
     *
     * @param id The id of the element to pulse.
     */
    public void startAnimation(int id) {
        // A single animation starts only if the SlowListener is currently tracking that id. The
        // same applies to stopAnimation.
        if (mSlowListener != null && mSlowListener.getIds().contains(id)) {
            ProgressPulseAnimation animation = mPulseAnimations.get(id);

            if (animation != null) {
                animation.start();
            }
        }
    }

    /**
     * For activities with slow elements, stop the pulsing animations.
     */
    public void stopAnimations() {
        if (mSlowListener != null) {
            for (int id : mSlowListener.getIds()) {
                ProgressPulseAnimation animation = mPulseAnimations.get(id);

                if (animation != null) {
                    animation.stop(true);
                }
            }
        }
    }

    /**
     * Stop the pulsing animation for a specific slow element.
     *
     * @param id The id of the element to stop pulsing.
     */
    public void stopAnimation(int id) {
        if (mSlowListener != null && mSlowListener.getIds().contains(id)) {
            ProgressPulseAnimation animation = mPulseAnimations.get(id);

            if (animation != null) {
                animation.stop(true);
            }
        }
    }

    /**
     * Clear the PullToRefreshView and hide the ProgressBar.
     */
    public void clearRefreshing() {
        // Clear the PullToRefreshView
        if (getRefreshableView() != null) {
            // The indicator is hidden only when a refreshable view exists. Fragments without one
            // must hide it themselves.
            getRefreshableView().refreshFinished();
            this.hideProgressIndicator();
        }
    }

    /**
     * Close the current fragment.
     */
    protected void finishFragment() {
        if (this.isActiveFragment()) {
            // The dashboard flag is set before popping, so the fragment revealed by the pop can
            // read it through isReturningToDashboard.
            getMainActivity().setReturningToDashboard(true);
            getMainActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Set the correct glyph and typeface for a given view
     *
     * @param textView FontAwesome view to apply chosen typeface and glyph to
     * @param glyph    The desired glyph
     */
    public void setGlyph(TextView textView, char glyph) {
        // When inactive, getCorrectTypeface returns null and the glyph is shown in the default
        // typeface.
        textView.setTypeface(getCorrectTypeface(glyph));
        textView.setText(Character.toString(glyph));
    }

    /**
     * Set the correct glyph and typeface, also default color, for a given view
     *
     * @param textView FontAwesome view to apply chosen typeface and glyph to
     * @param glyph    The desired glyph
     */
    public void setGlyphWithColor(TextView textView, char glyph) {
        textView.setTypeface(getCorrectTypeface(glyph));
        textView.setText(Character.toString(glyph));
        textView.setTextColor(glyphColor());
    }

    /**
     * Sets alpha levels when card is touched/clicked
     * Note: Uses view that is setting touch listener as the fade view
     *
     * @param button To add the touch listener to
     */
    public void setButtonFade(View button) {
        setButtonFade(button, button);
    }

    /**
     * Sets alpha levels when card is touched/clicked
     *
     * @param button To add the touch listener to
     * @param toFade To animate alpha
     */
    protected void setButtonFade(View button, View toFade) {
        setButtonFade(button, new View[] {toFade}, false);
    }

    /**
     * Sets alpha levels when card is touched/clicked
     * Note: animates several items on the card.
     *
     * @param button To add the touch listener to
     * @param toFade To animate alpha
     */
    protected void setButtonFade(View button, View[] toFade) {
        setButtonFade(button, toFade, false);
    }

    /**
     * Sets alpha levels when card is touched/clicked
     * Note: animates several items on the card.
     *
     * @param button To add the touch listener to
     * @param toFade To animate alpha
     * @param disableWhilePolling If true, the fading effect will be ignored when polling.
     */
    protected void setButtonFade(View button, final View[] toFade, final boolean disableWhilePolling) {
        // Both touch handlers return false, so the event is never consumed and the view's own
        // click handling still runs after the fade or dim is applied.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Fading is skipped for views that are not clickable, and when disableWhilePolling
                // is set while the current SlowListener reports it is polling. With no
                // SlowListener the fade always applies.
                if (v.isClickable() && (!disableWhilePolling || mSlowListener == null || !mSlowListener.isPolling())) {
                    for (View howMuch : toFade) {
                        float mAlpha = howMuch.getAlpha();

                        switch (e.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                // Alpha is halved on press and doubled on release rather than set
                                // to fixed values, so the view returns to whatever alpha it had.
                                // For example 0.8 becomes 0.4 and then 0.8 again. If a DOWN
                                // arrives without a matching UP or CANCEL, or polling starts
                                // between the two events, the halving is never undone.
                                howMuch.setAlpha(mAlpha / 2);
                                break;

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // ACTION_CANCEL restores alpha too, so a touch that is scrolled
                                // away or intercepted does not leave the view faded.
                                howMuch.setAlpha(mAlpha * 2);
                                break;
                        }
                    }
                }

                return false;
            }

        });
    }

    /**
     * Sets background color when card is touched/clicked
     *
     * @param button To add the touch listener set the background color on
     */
    protected void setButtonDim(View button) {
        // A default color of 0 is fully transparent, so releasing the touch clears the background
        // rather than restoring an earlier color.
        setButtonDim(button, 0);
    }

    protected void setButtonDim(View button, int defaultColor) {
        // Clicked color
        int dimmed = getResources().getColor(R.color.touch_highlight_color);

        setButtonDim(button, dimmed, defaultColor);
    }

    protected void setButtonDim(View button, boolean isSmallRow) {
        if (isSmallRow) {
            int dimmed = getColor(R.color.header_touch_highlight_color);

            setButtonDim(button, dimmed, 0);
        } else {
            setButtonDim(button);
        }
    }

    /**
     * Sets background color when card is touched/clicked
     *
     * @param button To add the touch listener set the background color on
     */
    protected void setButtonDim(View button, final int dimmed, final int defaultColor) {
        // This replaces any touch listener already set, including one from setButtonFade. A view
        // cannot both fade and dim through these helpers.
        button.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (v.isClickable()) {
                    switch (e.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setBackgroundColor(dimmed);
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.setBackgroundColor(defaultColor);
                            break;
                    }
                }

                return false;
            }

        });
    }

    /**
     * Clears the onTouchListener of a View.
     *
     * @param button Button to clear
     */
    protected void clearButtonDim(View button) {
        button.setOnTouchListener(null);
    }

    /**
     * Gets the permissions this fragment requires access to
     *
     * @return The required permissions
     */
    public abstract PermissionsChecker getPermissionsChecker();

    /**
     * Whether this Fragment allows the SlidingMenu to be shown
     * Defaulted to true, override if false
     *
     * @return Does this Fragment allow the SlidingMenu to be shown?
     */
    public boolean allowsSlidingMenu() {
        return true;
    }

    /**
     * Override this and return true if this Fragment handles the back button itself.
     *
     * @return Does this Fragment handle the back button?
     */
    public boolean handleBackButton() {
        return false;
    }

    /**
     * Does this AlarmFragment have a glyph displayable in the action bar?
     *
     * @return Does this AlarmFragment have a glyph displayable in the action bar?
     */
    public boolean hasGlyph() {
        return false;
    }

    /**
     * Get the glyph for this fragment
     *
     * @return The glyph to be shown on the menu
     */
    public char fragmentGlyph() {
        // 0 means no glyph. Check hasGlyph() before using the value.
        return 0;
    }

    public int glyphColor() {
        return getResources().getColor(R.color.card_text_color);
    }

    public int glyphAccessibilityResource() {
        return 0;
    }

    public View.OnClickListener glyphListener() {
        return null;
    }

    /**
     * Does this AlarmFragment have a title displayable in the action bar?
     *
     * @return Does this AlarmFragment have a title displayable in the action bar?
     */
    public boolean hasTitle() {
        return false;
    }

    /**
     * If this fragment has a title to be displayed in the actionbar, set it here.
     */
    public int getTitleResource() {
        return 0;
    }

    // Override this if the menu entry shouldn't get the same title as the action bar.
    public int getMenuTitleResource() {
        return getTitleResource();
    }

    /**
     * Does this AlarmFragment fill the entire screen?
     *
     * @return Does this AlarmFragment fill the entire screen?
     */
    public boolean isFullscreen() {
        return false;
    }

    /**
     * Does this AlarmFragment require landscape orientation?
     *
     * @return Does this AlarmFragment require landscape orientation?
     */
    public boolean locksToLandscape() {
        return false;
    }

    /**
     * Does this AlarmFragment require portrait orientation?
     *
     * @return Does this AlarmFragment require portrait orientation?
     */
    public boolean locksToPortrait() {
        return false;
    }

    /**
     * Does this AlarmFragment require that no orientation changes occur?
     *
     * @return Does this AlarmFragment require that no orientation changes occur?
     */
    public boolean locksToCurrentOrientation() {
        return false;
    }

    /**
     * Does this AlarmFragment hide the footer menu?
     *
     * @return Does this AlarmFragment hide the footer menu?
     */
    public boolean hidesFooter() {
        return false;
    }

    /**
     * Does this Fragment use a PullToRefreshView?
     *
     * @return Does this Fragment use a PullToRefreshView?
     */
    public boolean canRefresh() {
        return false;
    }

    /**
     * Refreshes this Fragment. Override to provide a way to refresh.
     */
    public void doRefresh() {
        // explicit default overrides
    }

    /**
     * Returns the PullToRefreshView that supports this Fragment. It will be used
     * for pull down refreshing.
     *
     * @return The PullToRefreshView that supports this Fragment. It will be used
     * for pull down refreshing.
     */
    public PullToRefreshView getRefreshableView() {
        return null;
    }

    /**
     * Whether the MainActivity should be updated for this Fragment's properties when it starts.
     *
     * @return Whether the Fragment needs updates for properties.
     */
    protected boolean shouldUpdateForProperties() {
        return true;
    }

    /**
     * Key used to separate SlowListeners from each other
     *
     * @return The key to be used.
     */
    protected String getSlowListenerKey() {
        // A null key is passed to MainActivity for all SlowListener registration, lookup and
        // removal unless a subclass overrides this.
        return null;
    }

    // Fragments that are listening should implement this to handle an outside callback confirming the update
    public void slowListenerFinished() {
        // Do nothing.
    }

    public void slowListenerFinished(int operationId) {
        // Do nothing.
    }

    /**
     * Whether or not this Fragment uses the horizontal ProgressBar.
     * Override this to return true if the ProgressBar should be shown.
     *
     * @return Whether or not this Fragment uses the horizontal ProgressBar
     */
    protected boolean usesLoadingBar() {
        return false;
    }

    /**
     * Set the text on the action bar
     *
     * @param messageStringID Desired text
     */
    protected void setActionBarText(String messageStringID) {
        getMainActivity().setActionBarText(messageStringID);
    }

    /**
     * Checks the read permissions for a given card type.
     *
     * @param cardType The card type to check.
     *
     * @return true if Fragment can receive data of the desired card type.
     */
    protected boolean getPermissionsCheckerForCardType(int cardType)
    {
        // Card types 0 to 12 map to fixed permission ids. Type 2 needs either of two permissions,
        // type 5 is always allowed, and unknown types are denied.
        switch (cardType) {
            case 0:
                return hasReadPermission(5);

            case 1:
                return hasReadPermission(1150);

            case 2:
                return hasReadPermission(1125) || hasReadPermission(1121);

            case 3:
                return hasReadPermission(15);

            case 4:
                return hasReadPermission(16);

            case 5:
                return true;

            case 6:
                return hasReadPermission(1165);

            case 7:
                return hasReadPermission(17);

            case 8:
                return hasReadPermission(32);

            case 9:
                return hasReadPermission(41);

            case 10:
                return hasReadPermission(1245);

            case 11:
                return hasReadPermission(2070);

            case 12:
                return hasReadPermission(33);

            default:
                return false;
        }
    }

    /**
     * Helper method to check if accessibility mode is on
     *
     * @return If accessibility service is enabled
     */
    protected boolean isAccessibilityEnabled() {
        // getActivity() is called without the active check, so this throws when the fragment is
        // detached.
        AccessibilityManager accessibility = (AccessibilityManager) getActivity()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);

        return accessibility.isTouchExplorationEnabled();
    }

    /**
     * Helper method to read out accessibility mode if on
     *
     * @param speech String to be spoken
     */
    void speak(String speech) {
        if (isAccessibilityEnabled()) {
            getMainActivity().speak(speech);
        }
    }

    /**
     * Set text color for a button view.
     *
     * @param textView TextView to set color on
     */
    protected void setTextColorForButton(TextView textView) {
        if (getApplicationInstance().hasCustomBrandingColor()) {
            textView.setTextColor(getApplicationInstance().getBrandingColor());
        } else {
            textView.setTextColor(getResources().getColor(R.color.branding_color));
        }
    }

    /**
     * Called when the keyboard becomes shown or hidden.
     *
     * @param isShown
     */
    public void onKeyboardChanged(boolean isShown) {
        // override to handle keyboard event
    }

    /**
     * Replacement for Resources.getColor
     *
     * @param resourceId The resource ID containing color data
     *
     * @return Resolved semantic color
     */
    protected int getColor(int resourceId) {
        return getResources().getColor(resourceId);
    }

    /**
     * Gets a resolved value for a theme attribute reference.
     *
     * @param resourceId The attribute resource
     *
     * @return The resolved attribute value
     */
    protected int getThemeAttribute(int resourceId) {
        return getMainActivity().getThemeAttribute(resourceId);
    }
}
