/*
 * Builds and runs the app's sliding navigation menu, with a switcher for customer units at the top
 * and a list of feature, settings and other entries below it. onCreateView inflates the layout
 * and, when there are several customer sessions, builds one highlightable row for each; it then
 * calls doRefresh, which rebuilds the entry list from the selected customer's permissions.
 * Choosing another unit updates mSelectedCustomerId and selects that customer in the preferences
 * adapter. It also drops cached responses and resets dashboard and thermostat state on the main
 * activity. Each MenuItem owns one inflated row, setSelectedRow highlights the entry whose title
 * matches, and two dialog factories handle the app review and logout confirmation.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.AlarmMobileSettings;
import com.lorvirio.alarmmobile.android.activity.TourActivity;
import com.lorvirio.alarmmobile.android.businessobject.CustomerSessionInfo;
import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;
import com.lorvirio.alarmmobile.android.permission.ArmingPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.EnergyConsumptionPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.GarageDoorsPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.ImageSensorPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.LightsPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.LocksPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.NoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PetsPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.ThermostatsPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.TwitterPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.VideoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.WaterPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.WellnessPermissionsChecker;
import com.lorvirio.alarmmobile.android.util.SlidingDropdownAnimationHelper;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.util.ThermostatsPollingManager;
import com.lorvirio.alarmmobile.android.util.VersionUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.BaseTokenRequest;
import com.lorvirio.alarmmobile.android.webservice.request.ReviewAppRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetPowerMeterListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ReviewAppResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * doRefresh, setSelectedRow, hideCustomerList and toggleEnabled all use views and lists created in
 * onCreateView, so they can only run after the view has been created.
 */
public class MenuFragment extends AlarmFragment {
    private static Logger log = Logger.getLogger(MenuFragment.class.getCanonicalName());

    /**
     * Holds one child view per entry of mMenuItems, in the same order; doRefresh empties it and
     * fills it again.
     */
    protected LinearLayout         mMenuList;
    protected ArrayList<MenuItem>  mMenuItems;
    /**
     * Holds the customer rows so that switching units can clear the highlight on every row before
     * marking the new one; it stays empty when there is only one session.
     */
    private ArrayList<View>        mCustomerRows;
    /**
     * An overlay that toggleEnabled shows and makes clickable while the menu is disabled.
     */
    private View                   mDisabledView;
    private TextView               mCustomerAccountName;
    /**
     * Created in onCreateView around the customer list, the shadow overlay, the customer button
     * and its glyph, so that showing or hiding the dropdown moves all of them together.
     */
    private SlidingDropdownAnimationHelper mDropdownAnim;

    /**
     * The unit currently shown in the menu; it is set from the adapter's selection when the view
     * is created, updated by row clicks, and compared against so that a tap on the current unit
     * does nothing.
     */
    private int mSelectedCustomerId;

    /**
     * Inflates the menu, then sets up the customer switcher, which gets rows and a working toggle
     * button only when more than one session exists, and finally fills the entry list through
     * doRefresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.sliding_menu_fragment, container, false);

        LinearLayout mCustomerButton = (LinearLayout) view.findViewById(R.id.menu_customer_button);
        mCustomerAccountName = (TextView) view.findViewById(R.id.menu_customer_account_name);
        TextView mCustomerButtonGlyph = (TextView) view.findViewById(R.id.menu_customer_glyph);

        ScrollView mCustomerListLayout = (ScrollView) view.findViewById(R.id.menu_customer_list_layout);
        LinearLayout mCustomerList = (LinearLayout) view.findViewById(R.id.menu_customer_list);
        mMenuList = (LinearLayout) view.findViewById(R.id.menu_item_list);
        View mShadowOverlay = view.findViewById(R.id.menu_shadow_overlay);
        mDisabledView = view.findViewById(R.id.menu_disabled_view);

        mCustomerRows = new ArrayList<View>();
        mMenuItems = new ArrayList<MenuItem>();

        mDropdownAnim = new SlidingDropdownAnimationHelper(mCustomerListLayout, mShadowOverlay, mCustomerButton, mCustomerButtonGlyph);

        // iterate through the list of customer sessions and present them in the menu
        final CustomerSessionInfo[] sessions = getApplicationInstance()
                .getCustomerPermissionsPreferencesAdapter().getCustomerSessions();
        final CustomerSessionInfo initialSelection = getApplicationInstance()
                .getCustomerPermissionsPreferencesAdapter().getSelectedCustomerSessionInfo();

        // The id comes from the adapter's selected session, not from the array sorted below, so
        // sorting changes only the order of the rows and not which one is highlighted.
        mSelectedCustomerId = initialSelection.getCustomerId();
        mCustomerAccountName.setText(initialSelection.getUnitDescription());

        // Sorts by CustomerSessionInfo's natural ordering; every element must be non-null and
        // mutually comparable, or the sort throws.
        Arrays.sort(sessions);

        if (sessions.length > 1) {
            setGlyph(mCustomerButtonGlyph, '\ue65c');

            // If there are more than one customer sessions, they are listed
            for (final CustomerSessionInfo rowSess : sessions) {
                // Inflated without attaching, because the row is added to the list further down,
                // after its highlight and click listener have been set.
                View row = inflater.inflate(R.layout.sliding_menu_item, mCustomerList, false);
                // Customer rows reuse the menu item layout without its glyph, so only the unit
                // description shows.
                row.findViewById(R.id.sliding_menu_item_glyph).setVisibility(View.GONE);
                ((TextView) row.findViewById(R.id.sliding_menu_item_title)).setText(rowSess.getUnitDescription());

                // Also highlight the currently selected session
                if (rowSess.getCustomerId() == initialSelection.getCustomerId()) {
                    row.findViewById(R.id.sliding_menu_item_highlight).setVisibility(View.VISIBLE);
                    row.setBackgroundColor(getResources().getColor(R.color.sliding_menu_customer_button));

                    // When a custom branding color is configured, it replaces the default color of
                    // the highlight bar; select() and the click handler below apply the same rule.
                    if (getApplicationInstance().hasCustomBrandingColor()) {
                        int brandingColor = getApplicationInstance().getBrandingColor();
                        row.findViewById(R.id.sliding_menu_item_highlight).setBackgroundDrawable(new ColorDrawable(brandingColor));
                    }
                }
                else {
                    row.findViewById(R.id.sliding_menu_item_highlight).setVisibility(View.GONE);
                    row.setBackgroundResource(R.drawable.sliding_menu_option_selector_background);
                }

                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only if we are actually switching units do we do some processing
                        if (mSelectedCustomerId != rowSess.getCustomerId()) {
                            log.fine("Switching units");

                            // If we are in landscape mode (on a tablet) hide the customer list
                            if (getMainActivity().isInTabletLandscapeMode()) {
                                toggleCustomerList();
                            }

                            // Recording the id here makes any later tap on this same row fail the
                            // check above and do nothing.
                            mSelectedCustomerId = rowSess.getCustomerId();
                            mCustomerAccountName.setText(rowSess.getUnitDescription());

                            // clear all rows in the selected color
                            for (View row : mCustomerRows) {
                                // Every row, including the tapped one, is first reset to the
                                // unselected look; v is highlighted again right after the loop.
                                row.findViewById(R.id.sliding_menu_item_highlight).setVisibility(View.GONE);
                                row.setBackgroundResource(R.drawable.sliding_menu_option_selector_background);
                            }

                            // highlight the selected row
                            v.findViewById(R.id.sliding_menu_item_highlight).setVisibility(View.VISIBLE);
                            v.setBackgroundColor(getResources().getColor(R.color.sliding_menu_customer_button));

                            if (getApplicationInstance().hasCustomBrandingColor()) {
                                int brandingColor = getApplicationInstance().getBrandingColor();
                                v.findViewById(R.id.sliding_menu_item_highlight).setBackgroundDrawable(new ColorDrawable(brandingColor));
                            }

                            // The adapter's selection changes first, because doRefresh and the
                            // permission checks read the selected customer from it. The power
                            // meter response and the general cache are then dropped, since they
                            // were fetched for the previous unit.
                            getApplicationInstance().getCustomerPermissionsPreferencesAdapter().selectCustomer(rowSess.getCustomerId());
                            invalidateCachedResponse(GetPowerMeterListResponse.class);
                            clearCache();

                            setCustomerChanged(true);

                            // Close the dashboard card footers
                            getMainActivity().setFooterOpen(CardIssuesFragment.class, false);
                            getMainActivity().setFooterOpen(CardSecurityFragment.class, false);
                            getMainActivity().setFooterOpen(CardReviewThisAppFragment.class, false);
                            getMainActivity().setFooterOpen(CardThermostatsFragment.class, false);

                            // The selected thermostat and the dashboard position belong to the
                            // previous unit, so both are cleared here.
                            getMainActivity().clearSelectedThermostat();
                            getMainActivity().clearDashboardPosition();
                            // The old polling manager is stopped and cleared before a fresh one,
                            // bound to the main activity, is installed for the new unit.
                            stopThermostatsPolling();
                            clearThermostatsPollingManager();
                            getApplicationInstance().setThermostatsPollingManager(
                                    new ThermostatsPollingManager(getMainActivity()));

                            // Scrolls the dashboard back to the top, closes the menu and refreshes
                            // branding, so the main activity restarts from a neutral state for the
                            // newly selected customer.
                            getMainActivity().setDashboardScrollY(0);
                            getMainActivity().toggleMenu();
                            getMainActivity().refreshBranding();
                        }
                    }
                });

                // Each row is added to the visible list and to mCustomerRows, and both keep the
                // same order.
                mCustomerList.addView(row);
                mCustomerRows.add(row);
            }

            // if there are multiple customer sessions the button toggles the dropdown
            mCustomerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleCustomerList();
                }
            });
        }

        // if there is only one customer session then hide the options dropdown
        else {
            // With a single session the glyph is hidden and the button gets no click listener, so
            // the dropdown cannot be opened.
            mCustomerButtonGlyph.setVisibility(View.GONE);
        }
        // Relies on mMenuList and mMenuItems having been created above in this method.
        doRefresh();

        return view;
    }

    /**
     * The menu as a whole is not gated; instead, each feature entry checks its own permission
     * inside doRefresh.
     */
    @Override
    public PermissionsChecker getPermissionsChecker() {
        return new NoPermissionsChecker();
    }

    @Override
    protected boolean shouldUpdateForProperties() {
        return false;
    }

    @Override
    protected boolean usesLoadingBar() {
        return true;
    }

    /**
     * Rebuilds the whole entry list from scratch: Home, then a Features header with
     * permission-gated entries, then Settings, then Other. For example, a customer whose
     * permissions pass only the arming and thermostat checkers sees Home, the Features header,
     * Security and Thermostats, followed by the fixed Settings and Other entries.
     */
    @Override
    public void doRefresh() {
        // Permissions are read from the currently selected customer, so a refresh after a unit
        // switch reflects the new unit.
        PermissionsManager perms = getApplicationInstance().getCustomerPermissionsPreferencesAdapter().getSelectedPermissionsManager();

        // remove all items from the list
        mMenuList.removeAllViews();
        // Both the views and the item list are emptied so that repeated refreshes don't duplicate
        // entries; they must stay in step because setSelectedRow walks mMenuItems.
        mMenuItems.clear();

        // Home
        mMenuItems.add(new MenuItem(R.string.menu_home, '\ue632', false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home clears the back stack with its flag set and closes the menu instead of
                // pushing a fragment; it must remain the first entry, because setSelectedRow falls
                // back to index 0.
                getMainActivity().clearBackStack(true);
                getMainActivity().toggleMenu();
            }
        }));

        // Features
        mMenuItems.add(new MenuItem(R.string.sliding_menu_section_features, true));

        // Each feature entry is added only when its checker passes. Its click clears the back
        // stack and then pushes the feature fragment, so the new screen sits directly above the
        // cleared stack.
        if (new ArmingPermissionsChecker().hasSufficientPermissions(perms)) {
            mMenuItems.add(new MenuItem(R.string.menu_security, '\ue63c', false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().clearBackStack();
                    startNewFragment(new SecurityFragment(), true);
                }
            }));
        }
        if (new ImageSensorPermissionsChecker().hasSufficientPermissions(perms)) {
            mMenuItems.add(new MenuItem(R.string.menu_images, '\ue636', false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().clearBackStack();
                    startNewFragment(new ImageSensorFragment(), true);
                }
            }));
        }
        if (new PetsPermissionsChecker().hasSufficientPermissions(perms)) {
            mMenuItems.add(new MenuItem(R.string.menu_pets, '\ue600', false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().clearBackStack();
                    startNewFragment(new PetsFragment(), true);
                }
            }));
        }
        if (new LocksPermissionsChecker().hasSufficientPermissions(perms)) {
            mMenuItems.add(new MenuItem(R.string.menu_locks,  '\ue640', false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().clearBackStack();
                    startNewFragment(new LocksFragment(), true);
                }
            }));
        }
        if (new GarageDoorsPermissionsChecker().hasSufficientPermissions(perms)) {
            mMenuItems.add(new MenuItem(R.string.menu_garage, '\ue641', false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().clearBackStack();
                    startNewFragment(new GarageDoorsFragment(), true);
                }
            }));
        }
        if (new VideoPermissionsChecker().hasSufficientPermissions(perms)) {
            mMenuItems.add(new MenuItem(R.string.menu_video, '\ue630', false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().clearBackStack();
                    startNewFragment(new VideoFragment(), true);
                }
            }));
        }

        // Lights; write permission 35 switches to the Lutron title
        if (new LightsPermissionsChecker().hasSufficientPermissions(perms)) {
            // The two branches open the same target and differ only in the title string.
            if (!hasWritePermission(35)) {
                mMenuItems.add(new MenuItem(R.string.menu_lights, '\ue629', false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getMainActivity().clearBackStack();

                        // With a cached dashboard response, CardLightsFragment picks which
                        // fragment to launch. Without one, for example right after a unit switch
                        // has cleared the cache, the group chooser opens instead.
                        GetDashboardResponse newResponse = getCachedResponse(GetDashboardResponse.class);
                        if (newResponse != null) {
                            startNewFragment(new CardLightsFragment().getFragmentToLaunch(newResponse), true);
                        } else {
                            startNewFragment(new LightsMainGroupChooser(), true);
                        }
                    }
                }));
            }
            else {
                mMenuItems.add(new MenuItem(R.string.menu_lights_lutron, '\ue629', false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getMainActivity().clearBackStack();

                        GetDashboardResponse newResponse = getCachedResponse(GetDashboardResponse.class);
                        if (newResponse != null) {
                            startNewFragment(new CardLightsFragment().getFragmentToLaunch(newResponse), true);
                        } else {
                            startNewFragment(new LightsMainGroupChooser(), true);
                        }
                    }
                }));
            }
        }
        if (new ThermostatsPermissionsChecker().hasSufficientPermissions(perms)) {
            mMenuItems.add(new MenuItem(R.string.menu_thermostats, '\ue63f', false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().clearBackStack();
                    startNewFragment(new ThermostatsFragment(), true);
                }
            }));
        }
        if (new EnergyConsumptionPermissionsChecker().hasSufficientPermissions(perms)) {
            mMenuItems.add(new MenuItem(R.string.menu_energy, '\ue62f', false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().clearBackStack();
                    startNewFragment(new EnergyUsageFragment(), true);
                }
            }));
        }
        if (new WaterPermissionsChecker().hasSufficientPermissions(perms)) {
            mMenuItems.add(new MenuItem(R.string.menu_water, '\ue6c7', false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().clearBackStack();
                    startNewFragment(new WaterFragment(), true);
                }
            }));
        }
        if (new WellnessPermissionsChecker().hasSufficientPermissions(perms)) {
            mMenuItems.add(new MenuItem(R.string.menu_wellness, '\ue61c', false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().clearBackStack();
                    startNewFragment(new WellnessBehaviorFragment(), true);
                }
            }));
        }

        // Settings
        mMenuItems.add(new MenuItem(R.string.sliding_menu_section_settings, true));
        // The Settings entries are added for every customer, with no permission check.
        mMenuItems.add(new MenuItem(R.string.menu_push, '\ue623', false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().clearBackStack();
                startNewFragment(new PushSettingsFragment(), true);
            }
        }));
        mMenuItems.add(new MenuItem(R.string.menu_geo_services, '\ue6e5', false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().clearBackStack();
                startNewFragment(new LocationFragment(), true);
            }
        }));
        mMenuItems.add(new MenuItem(R.string.menu_passcode, '\ue635', false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().clearBackStack();
                startNewFragment(new PasscodeSettingsFragment(), true);
            }
        }));

        // Other
        mMenuItems.add(new MenuItem(R.string.sliding_menu_section_other, true));
        mMenuItems.add(new MenuItem(R.string.menu_whats_new, '\ue622', false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the What's New dialog without clearing the back stack, so the current
                // screen stays underneath.
                getMainActivity().showWhatsNewFragmentDialog();
            }
        }));

        // If english culture
        if (isEnglishCulture(StringUtils.buildCultureString(getActivity()))) {
            // The tour runs as a separate activity; EXTRA_SHOW_LAST_PAGE is passed as false.
            mMenuItems.add(new MenuItem(R.string.menu_app_tour, '\ue620', false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle extras = new Bundle();
                    extras.putBoolean(TourActivity.EXTRA_SHOW_LAST_PAGE, false);
                    getMainActivity().launchActivity(TourActivity.class, extras);
                }
            }));
        }

        mMenuItems.add(new MenuItem(R.string.menu_support, '\ue634', false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().clearBackStack();
                startNewFragment(new WebViewCallDealerFragment(), true);
            }
        }));
        mMenuItems.add(new MenuItem(R.string.menu_review, '\ue6e6', false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The review dialog opens over the current screen; the back stack is left as it
                // is.
                showFragmentDialog(createReviewDialog());
            }
        }));
        mMenuItems.add(new MenuItem(R.string.menu_about, '\ue61e', false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().clearBackStack();
                startNewFragment(new WebViewAboutFragment(), true);
            }
        }));
        // The Twitter entry is added only when the selected customer passes the Twitter permission
        // check.
        if (new TwitterPermissionsChecker().hasSufficientPermissions(perms)) {
            mMenuItems.add(new MenuItem(R.string.menu_twitter, '\uf075', false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().clearBackStack();

                    startNewFragment(new WebViewTwitterFragment(), true);
                }
            }));
        }
        // Passing a background color resource makes this entry non-deselectable, so setSelectedRow
        // never resets its colored look; its divider is also hidden.
        mMenuItems.add(new MenuItem(R.string.menu_logout, '\ue62e', R.color.sliding_menu_customer_button, false, true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragmentDialog(createLogoutDialog());
            }
        }));

        // Rows are appended in the order of mMenuItems, which keeps the view children and the list
        // indices aligned.
        for (MenuItem item : mMenuItems) {
            mMenuList.addView(item.getRow());
        }
    }

    /**
     * Acts only when the dropdown is showing, so it can close the list but never open it. The
     * animated path reuses the same animation that opens the list; the non-animated path hides it
     * at once.
     */
    public void hideCustomerList(boolean animate) {
        // Only if it's showing should we hide it
        if (mDropdownAnim.isDropdownShowing()) {
            // If we aren't going to animate, set everything up manually
            if (animate) {
                mDropdownAnim.performAnimation();
            }
            else {
                mDropdownAnim.hide();
            }
        }
    }

    /**
     * Compares only the first two characters, case-sensitively. For example, "en-US" gives "en",
     * so the result is true, while "fr-FR" and "EN-US" give false; a string shorter than two
     * characters makes substring throw StringIndexOutOfBoundsException.
     */
    public boolean isEnglishCulture(String culture) {
        // English culture
        return culture.substring(0, 2).equals("en");
    }

    /**
     * Used both by the customer button and by unit switching in tablet landscape mode; whether the
     * list opens or closes depends on the helper's current state.
     */
    private void toggleCustomerList() {
        mDropdownAnim.performAnimation();
    }

    /**
     * Highlights every entry whose title resource matches titleResourceId and deselects the rest;
     * headers and the logout entry ignore deselection. If nothing matches, or if the id is zero or
     * negative (in which case the loop is skipped and nothing is deselected), the first entry,
     * Home, is selected.
     */
    public void setSelectedRow(int titleResourceId) {
        boolean selected = false;
        if (titleResourceId > 0) {
            for (MenuItem item : mMenuItems) {
                if (item.getTitleResource() == titleResourceId) {
                    item.select();
                    selected = true;
                }
                else {
                    item.deselect();
                }
            }
        }

        // Assumes mMenuItems is not empty, which holds after doRefresh because Home is always
        // added first.
        if (!selected) {
            mMenuItems.get(0).select();
        }
    }

    /**
     * While disabled, the overlay is visible and clickable so it can absorb taps; enabling hides
     * it and turns clickability off.
     */
    public void toggleEnabled(boolean enabled) {
        mDisabledView.setVisibility(enabled ? View.GONE : View.VISIBLE);
        mDisabledView.setClickable(!enabled);
    }

    /**
     * Builds a confirm dialog whose message varies for Kindle devices. Proceeding queues a
     * ReviewAppRequest for the selected customer and then opens the store listing.
     */
    AlarmDialogFragment createReviewDialog() {
        return (new AlarmDialogFragment() {
            @Override
            protected String getTitle() {
                return getString(R.string.menu_review);
            }

            @Override
            protected String getMessage() {
                return getString(VersionUtils.isKindle()
                        ? R.string.settings_review_dialog_text_kindle
                        : R.string.settings_review_dialog_text);
            }

            @Override
            protected void initPositiveButton(TextView button) {
                button.setText(R.string.settings_dialog_proceed);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The request is queued before the store opens; its listener leaves
                            // both callbacks empty, so the response has no effect here.
                            ReviewAppRequest request = new ReviewAppRequest(MenuFragment.this.getSelectedCustomerId(), true);
                            request.setListener(new ReviewAppRequestListener(request));
                            getApplicationInstance().getRequestProcessor().queueRequest(request);

                            // The market URL is tried first. ActivityNotFoundException comes from
                            // startActivity when no app can handle that URL, and in that case the
                            // app store URL is opened instead, which the log message describes as
                            // the browser route.
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(AlarmMobileSettings.getMarketURL())
                            );
                            startActivity(intent);
                        }
                        catch (ActivityNotFoundException e) {
                            log.fine("Google Play Store app not installed. Launching in the browser.");
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(AlarmMobileSettings.getAppStoreURL())
                            );
                            startActivity(intent);
                        }

                        // The dialog is dismissed after either the market path or the fallback
                        // path completes.
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(TextView button) {
                button.setText(R.string.settings_dialog_cancel);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getDialog().dismiss();
                    }
                });
            }
        });
    }

    /**
     * Builds the logout confirmation; confirming clears the session and returns the user to the
     * login activity.
     */
    AlarmDialogFragment createLogoutDialog() {
        return (new AlarmDialogFragment() {
            @Override
            protected String getMessage() {
                // A non-empty passcode selects the passcode-specific message, and an empty string
                // selects the plain one; getPasscode must not return null, or length() throws.
                return getString(getApplicationInstance().getSessionInfoAdapter().getPasscode().length() > 0
                        ? R.string.logout_confirmation_passcode_message
                        : R.string.logout_confirmation_message);
            }

            @Override
            protected void initPositiveButton(TextView button) {
                button.setText(R.string.logout_confirmation_button_positive);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The session is cleared first, then the main activity's thermostat
                        // selection and dashboard position, and only then is the login activity
                        // launched with the code 105 and the dialog dismissed.
                        getApplicationInstance().clearSession();
                        getMainActivity().clearSelectedThermostat();
                        getMainActivity().clearDashboardPosition();
                        getMainActivity().launchLoginActivity(105);
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(TextView button) {
                button.setText(R.string.logout_confirmation_button_negative);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getDialog().dismiss();
                    }
                });
            }
        });
    }

    /**
     * Wraps one inflated menu row together with its title resource and selection behavior; headers
     * and rows with a fixed background color ignore deselect().
     */
    class MenuItem {
        /**
         * Set to false for headers and for any row given a background color, so those rows keep
         * their look when setSelectedRow deselects them.
         */
        private boolean deselectable;
        private int titleResource;
        private View row;

        public MenuItem(int titleResource, boolean isHeader) {
            // A header row gets no glyph, no background color, a hidden divider and no click
            // listener, so tapping it does nothing.
            this(titleResource, (char) 0, 0, isHeader, true, null);
        }
        public MenuItem(int titleResource, char glyph, boolean isHeader, View.OnClickListener listener) {
            // A regular entry keeps its divider and uses the layout's default background.
            this(titleResource, glyph, 0, isHeader, false, listener);
        }
        /**
         * Chooses the header or item layout, sets the title and glyph, applies the optional
         * background color, divider and click listener, and gives the Home entry an extra settings
         * button.
         */
        public MenuItem(int titleResource, char glyph, int backgroundColorResId, boolean isHeader, boolean hideDivider, View.OnClickListener listener) {
            this.titleResource = titleResource;
            deselectable = !isHeader;
            // Inflated with no parent; the row is added to mMenuList later by doRefresh.
            row = LayoutInflater.from(getMainActivity()).inflate(isHeader ? R.layout.sliding_menu_header : R.layout.sliding_menu_item, null, false);

            TextView titleView = (TextView) row.findViewById(R.id.sliding_menu_item_title);
            TextView glyphView = (TextView) row.findViewById(R.id.sliding_menu_item_glyph);
            TextView settingsView = (TextView) row.findViewById(R.id.sliding_menu_item_settings);

            // Only the Home entry gets the half-transparent settings glyph, which opens
            // EditDashboardFragment after clearing the back stack; setButtonFade is applied to
            // that view.
            if (titleResource == R.string.menu_home) {
                settingsView.setVisibility(View.VISIBLE);
                setGlyph(settingsView, '\uf013');
                settingsView.setAlpha(0.5f);
                setButtonFade(settingsView);

                settingsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMainActivity().clearBackStack();
                        startNewFragment(new EditDashboardFragment(), true);
                    }
                });
            }
            titleView.setText(titleResource);
            // A glyph of 0 means none, and the glyph view is then left as the layout defines it.
            if (glyph != 0) {
                glyphView.setVisibility(View.VISIBLE);
                setGlyph(glyphView, glyph);
            }
            // Any non-zero color resource makes the row non-deselectable, so later deselect()
            // calls leave this color in place.
            if (backgroundColorResId != 0) {
                deselectable = false;
                setBackgroundColor(getResources().getColor(backgroundColorResId));
            }
            if (hideDivider) {
                row.findViewById(R.id.sliding_menu_item_divider).setVisibility(View.GONE);
            }
            // A null listener, as passed for headers, leaves the row with no click listener.
            if (listener != null) {
                row.setOnClickListener(listener);
            }
        }

        /**
         * Shows the highlight bar and applies the selected background color; a custom branding
         * color, when one exists, tints the bar in the same way as the customer rows.
         */
        public void select() {
            row.findViewById(R.id.sliding_menu_item_highlight).setVisibility(View.VISIBLE);
            setBackgroundColor(getResources().getColor(R.color.sliding_menu_customer_button));

            if (getApplicationInstance().hasCustomBrandingColor()) {
                int brandingColor = getApplicationInstance().getBrandingColor();
                row.findViewById(R.id.sliding_menu_item_highlight).setBackgroundDrawable(new ColorDrawable(brandingColor));
            }
        }

        /**
         * Restores the highlight and background of the selector only for deselectable rows;
         * headers and colored rows are left unchanged.
         */
        public void deselect() {
            if (deselectable) {
                row.findViewById(R.id.sliding_menu_item_highlight).setVisibility(View.GONE);
                row.setBackgroundResource(R.drawable.sliding_menu_option_selector_background);
            }
        }

        public void setBackgroundColor(int color) {
            row.setBackgroundColor(color);
        }

        public int getTitleResource() {
            return titleResource;
        }

        public View getRow() {
            return row;
        }
    }

    /**
     * Supplies the listener that ReviewAppRequest needs; both hooks are empty, so only the
     * handling in BaseMainActivityTokenRequestListener applies to the response.
     */
    private class ReviewAppRequestListener extends BaseMainActivityTokenRequestListener<ReviewAppResponse> {
        public ReviewAppRequestListener(BaseTokenRequest<ReviewAppResponse> request) {
            super(MenuFragment.this.getApplicationInstance(), MenuFragment.this.getMainActivity(), request);
        }

        @Override
        protected void doRequestFinished() {
            // nothing to do
        }

        @Override
        protected void notifyTokenValid(ReviewAppResponse response) {
            // nothing to do
        }
    }
}
