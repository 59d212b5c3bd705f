/*
 * Builds a dashboard card that lists up to five lights and light groups from a cached dashboard
 * response and sends on, off and dimming commands when the user taps or drags a row.
 * shouldRefreshCard compares the newest cached response with the one stored in mLastResponse and
 * keeps the newer one. doRefreshCard then reads that stored response, picks the dashboard group,
 * rebuilds the rows and decides whether the see-all row shows. Each row builder inflates a layout
 * and wires listeners that restyle the buttons at once and call sendSetLightsCommand, then appends
 * the row and a divider to mLightsList. getFragmentToLaunch reads the same stored response to
 * choose the screen that see-all opens.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;
import com.lorvirio.alarmmobile.android.permission.LightsPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.LightGroupCommand;
import com.lorvirio.alarmmobile.android.webservice.request.SingleLightCommandWithDimming;
import com.lorvirio.alarmmobile.android.webservice.request.TurnLightsOnOffWithDimmingRequest;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetLightsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.LightGroupItem;
import com.lorvirio.alarmmobile.android.webservice.response.LightItem;
import com.lorvirio.alarmmobile.android.webservice.response.TurnLightsOnOffWithDimmingResponse;

import java.util.ArrayList;

/**
 * All three view and response fields are set in init. After that, mLastResponse changes only
 * inside shouldRefreshCard, so doRefreshCard and the see-all target always reflect the response
 * that the latest refresh check accepted.
 */
public class CardLightsFragment extends AlarmCardFragment implements ReorderableCard
{
    /**
     * Receives every row and divider the builders add. doRefreshCard clears it at the start of
     * each rebuild, so rows from an older response never stay behind.
     */
    private LinearLayout mLightsList;
    private TextView mSeeAllButton;
    /**
     * Holds the last dashboard response the refresh check saw. Both doRefreshCard and
     * getFragmentToLaunch read it. init clears it so that the next non-null cached response always
     * counts as new.
     */
    private GetDashboardResponse mLastResponse;

    /**
     * Holds a brightness value in which -1 is stored as 0. Dimming rows use it to remember the
     * last level the user chose, which the on button reuses for lights that do not report status.
     * For example, new LightLevel(-1).getValue() returns 0, and new LightLevel(40).getValue()
     * returns 40.
     */
    public class LightLevel
    {
        private int mValue;

        public LightLevel(int lightLevel)
        {
            // Only -1 is remapped; any other value, including other negatives, is stored
            // unchanged.
            if (lightLevel == -1)
            {
                mValue = lightLevel + 1;
            }
            else
            {
                mValue = lightLevel;
            }
        }

        public int getValue()
        {
            return mValue;
        }

        /**
         * Applies the same -1 to 0 mapping as the constructor, so a stored value never becomes -1
         * after an update either.
         */
        public void setValue(int lightLevel)
        {
            if (lightLevel == -1)
            {
                mValue = lightLevel + 1;
            }
            else
            {
                mValue = lightLevel;
            }
        }
    }

    @Override
    protected void init(View content)
    {
        // The row builders and doRefreshCard dereference these views, so init has to run before
        // any refresh builds rows.
        mLightsList = (LinearLayout) content.findViewById(R.id.card_lights_light_list);
        mSeeAllButton = (TextView) content.findViewById(R.id.card_lights_see_all);
        // With this field null, the next shouldRefreshCard call that finds a cached response
        // returns true even if that response has not changed.
        mLastResponse = null;
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        // A new checker is created on every call; no instance is kept between calls.
        return new LightsPermissionsChecker();
    }

    @Override
    public boolean canRefresh()
    {
        return true;
    }

    /**
     * Returns false when nothing is cached and keeps the stored response in that case. The first
     * cached response returns true. After that, it returns true only when the new response is not
     * equal to the stored one. In every non-null case the new response replaces mLastResponse, so
     * doRefreshCard always works from the latest object.
     */
    @Override
    protected boolean shouldRefreshCard()
    {
        boolean shouldRefresh;
        final GetDashboardResponse newResponse = getCachedResponse(GetDashboardResponse.class);

        if (newResponse == null)
        {
            shouldRefresh = false;
        }
        else if (mLastResponse == null)
        {
            shouldRefresh = true;
            mLastResponse = newResponse;
        }
        else
        {
            if (mLastResponse.equals(newResponse))
            {
                shouldRefresh = false;
            }
            else
            {
                shouldRefresh = true;
            }

            mLastResponse = newResponse;
        }
        return shouldRefresh;
    }

    /**
     * Counts how many entries the dashboard group could contribute, which doRefreshCard uses to
     * hide the card or to show see-all. If the group holds exactly one subgroup of type 4, only
     * that subgroup's lights are counted. Otherwise subgroups and direct lights are added
     * together. Examples: one type-4 subgroup with 3 lights gives 3; 2 subgroups plus 3 lights
     * give 5; no subgroups and 4 lights give 4. The list must not be empty, which doRefreshCard
     * checks before calling.
     */
    protected int getNumberOfDevicesGroupsToShow(ArrayList<LightGroupItem> groupItems)
    {
        LightGroupItem dashboardFavourites;
        int totalFavouriteDevices = 0;

        // The dashboard group is the entry at index 5 when the list has more than five entries,
        // otherwise the entry at index 0. doRefreshCard repeats this choice, so the two must stay
        // in step.
        if (groupItems.size() > 5)
        {
            dashboardFavourites = groupItems.get(5);
        }
        else
        {
            dashboardFavourites = groupItems.get(0);
        }

        /* if group size is 1 checks if single device is a scene, if it is, show all devices under scene, if not, show all devices and groups under dashboard favorite group
         */
        if (dashboardFavourites.getGroups().size() == 1)
        {
            if (dashboardFavourites.getGroups().get(0).getGroupType() == 4)
            {
                totalFavouriteDevices = dashboardFavourites.getGroups().get(0).getLights().size();
            }
            else
            {
                totalFavouriteDevices = dashboardFavourites.getGroups().size() + dashboardFavourites.getLights().size();
            }
        }
        else if (dashboardFavourites.getGroups().size() > 1)
        {
            totalFavouriteDevices = dashboardFavourites.getGroups().size() + dashboardFavourites.getLights().size();
        }
        else if (dashboardFavourites.getGroups().size() == 0)
        {
            totalFavouriteDevices = dashboardFavourites.getLights().size();
        }

        return totalFavouriteDevices;
    }

    @Override
    protected void doRefreshCard()
    {
        // Hiding the card here does not end the method. The rebuild below still runs whenever a
        // response is stored.
        if (!shouldShowCard(this))
        {
            toggleCard(false);
        }
        if (mLastResponse != null)
        {
            final ArrayList<LightGroupItem> groupItems = mLastResponse.getLightGroupItems();

            //if there are no groups in the response, hide the card
            if (groupItems.size() == 0)
            {
                toggleCard(false);
            }
            else
            {

                // A count of 0 hides the card. A count above 5 can later bring up the see-all row
                // even when the favorites group is empty.
                int numberOfDashDevices = getNumberOfDevicesGroupsToShow(groupItems);

                if (numberOfDashDevices != 0)
                {
                    // One counter caps the total rows at five across the group rows, the rows
                    // expanded from type-4 groups and the direct lights.
                    int numLightsAdded = 0;
                    LightGroupItem lightGroupDashboard;
                    // Removes the previous rows and their dividers before adding new ones, so
                    // repeated refreshes do not stack duplicate rows.
                    mLightsList.removeAllViews();

                    if (groupItems.size() > 5)
                    {
                        lightGroupDashboard = groupItems.get(5);
                    }
                    else
                    {
                        lightGroupDashboard = groupItems.get(0);
                    }

                    //adds groups to card from dashboard group
                    for (LightGroupItem item : lightGroupDashboard.getGroups())
                    {
                        // A type-4 subgroup is expanded into one row per light. Any other subgroup
                        // becomes a single row with group on and off buttons.
                        if (item.getGroupType() == 4)
                        {
                            for (LightItem listItem : item.getLights())
                            {
                                initLightRow(listItem);

                                numLightsAdded++;

                                // This break leaves only the loop over the current subgroup's
                                // lights.
                                if (numLightsAdded >= 5)
                                {
                                    break;
                                }
                            }
                        }
                        else
                        {
                            initTwoButtonRow(item);

                            numLightsAdded++;

                            if (numLightsAdded >= 5)
                            {
                                break;
                            }
                        }
                    }

                    //adds lights to card from dashboard group
                    if (numLightsAdded < 5)
                    {
                        // Direct lights of the dashboard group fill whatever slots remain. For
                        // example, after 3 group rows, at most 2 lights are added.
                        for (LightItem item : lightGroupDashboard.getLights())
                        {
                            initLightRow(item);

                            numLightsAdded++;

                            if (numLightsAdded >= 5)
                            {
                                break;
                            }
                        }
                    }

                    // The see-all decision always looks at index 0, whichever entry supplied the
                    // rows above.
                    LightGroupItem lightGroupFavorites = groupItems.get(0);

                    //if there are devices in the favorites group, or if there are more than 5 devices to display on the dashboard, show the see all button. If not, hide it
                    if ((lightGroupFavorites.getGroups().size() > 0) || (lightGroupFavorites.getLights().size() > 0))
                    {
                        // See-all shows when the index-0 group has any subgroup or light, even if
                        // every dashboard item already fits on the card.
                        showSeeAllRow();
                    }
                    else if (numberOfDashDevices > 5)
                    {
                        // Reached with an empty index-0 group. For example, a count of 7 shows
                        // five rows plus the see-all row.
                        showSeeAllRow();
                    }
                    else
                    {
                        mSeeAllButton.setVisibility(View.GONE);
                        // Removes the trailing divider left by the last row, so no divider sits
                        // above a hidden see-all button. Nothing is removed when no row was added,
                        // for example when the main activity is null.
                        if (mLightsList.getChildCount() > 0)
                        {
                            mLightsList.removeViewAt(mLightsList.getChildCount() - 1);
                        }
                    }

                    // Resets the list to match its parent's width and wrap its content, so its
                    // height follows the rows just added.
                    mLightsList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                else
                {
                    // A dashboard group with nothing to count hides the card, although the
                    // response itself contained groups.
                    toggleCard(false);
                }
            }
        }
    }

    /**
     * Shows the "see all" row at the bottom of the lights list.
     */
    public void showSeeAllRow()
    {
        mSeeAllButton.setVisibility(View.VISIBLE);

        mSeeAllButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The target fragment is chosen when the user taps, not when the row is shown, so
                // it follows whatever mLastResponse holds at the moment of the tap.
                startNewFragment(getFragmentToLaunch(), true);
            }
        });
    }

    /**
     * Picks between two title strings based only on write permission 35. The overload that takes a
     * PermissionsManager makes the same choice through the manager it is given.
     */
    @Override
    public int getCardTitleResource()
    {
        if (!hasWritePermission(35))
        {
            return R.string.menu_lights;
        }
        else
        {
            return R.string.menu_lights_lutron;
        }
    }

    @Override
    public Class getCardDataClass()
    {
        // cardHasData receives responses of this class, while the rows themselves are built from
        // GetDashboardResponse.
        return GetLightsListResponse.class;
    }

    /**
     * Returns true only for a GetDashboardResponse's sibling type, GetLightsListResponse, whose
     * entry at index 5 holds at least one light or subgroup. Any other response type gives false.
     * The groups list must have at least six entries for the index to exist.
     */
    @Override
    public <T extends BaseResponse> boolean cardHasData(T response)
    {
        if (response instanceof GetLightsListResponse)
        {
            return (((GetLightsListResponse) response).getGroupsList().get(5).getLights().size() > 0) || (((GetLightsListResponse) response).getGroupsList().get(5).getGroups().size() > 0);
        }
        else
        {
            return false;
        }
    }

    @Override
    protected int getContentLayoutResource()
    {
        return R.layout.card_lights_fragment;
    }

    @Override
    public int getContainerId()
    {
        return 2113929220;
    }

    @Override
    public int getContainerParentId()
    {
        return R.id.dashboard_card_lights;
    }

    @Override
    public int getCardTypeEnum()
    {
        // Fixed card type value returned as is for ReorderableCard.
        return 3;
    }

    @Override
    public int getCardTitleResource(PermissionsManager permissionsManager)
    {
        if (!permissionsManager.hasWritePermissions(35))
        {
            return R.string.menu_lights;
        }
        else
        {
            return R.string.menu_lights_lutron;
        }
    }

    /**
     * True when the group has at least one subgroup or one direct light. For example, a group with
     * 0 subgroups and 2 lights gives true. getFragmentToLaunch uses it to tell empty categories
     * from filled ones.
     */
    public static boolean groupHasElements(LightGroupItem group)
    {
        return (group.getGroups().size() > 0) || (group.getLights().size() > 0);
    }

    @Override
    protected AlarmFragment getFragmentToLaunch()
    {
        // Without a stored response there is nothing to inspect, so the group chooser is the
        // default.
        if (mLastResponse != null)
        {
            return getFragmentToLaunch(mLastResponse);
        }
        else
        {
            return new LightsMainGroupChooser();
        }
    }

    /**
     * Chooses the screen opened by "see all". With no response, no list or an empty dashboard
     * group, it falls back to the group chooser. A list with fewer than six entries also falls
     * back to the group chooser.
     */
    protected AlarmFragment getFragmentToLaunch(final GetDashboardResponse lastResponse)
    {
        AlarmFragment fragmentToLaunch;

        if (lastResponse != null)
        {
            final ArrayList<LightGroupItem> lightList = lastResponse.getLightGroupItems();
            if ((lightList != null) && (lightList.size() > 5))
            {

                // The six entries are read purely by position. The variable names give each index
                // its role for the branches below.
                final LightGroupItem dashboardGroup = lightList.get(5);
                final LightGroupItem favoritesGroup = lightList.get(0);
                final LightGroupItem lightsGroup = lightList.get(1);
                final LightGroupItem picosGroup = lightList.get(2);
                final LightGroupItem keypadsGroup = lightList.get(3);
                final LightGroupItem shadesGroup = lightList.get(4);

                // An empty dashboard group opens the chooser. A null dashboard group instead falls
                // through to the favorites checks.
                if ((dashboardGroup != null) && (!groupHasElements(dashboardGroup)))
                {
                    fragmentToLaunch = new LightsMainGroupChooser();
                }
                else
                {
                    if (favoritesGroup != null)
                    {
                        // Favorites holding exactly one subgroup that has lights opens the
                        // switches and dimmers screen only when the lights entry is the only
                        // non-empty category and write permission 35 is absent. Any other
                        // combination opens the chooser.
                        if ((favoritesGroup.getGroups().size() == 1) && (favoritesGroup.getGroups().get(0).getLights().size() > 0))
                        {

                            if (groupHasElements(lightsGroup) && (!groupHasElements(picosGroup)) && (!groupHasElements(keypadsGroup)) && (!groupHasElements(shadesGroup)) && (!hasWritePermission(35)))
                            {
                                SwitchesAndDimmersFragment nextFragment = new SwitchesAndDimmersFragment();
                                Bundle args = new Bundle();

                                // This flag tells the next screen it was opened from this
                                // favorites-only case.
                                args.putBoolean("FAVORITES_AND_SWITCHES_DIMMERS_ONLY", true);
                                nextFragment.setArguments(args);
                                fragmentToLaunch = nextFragment;
                            }
                            else
                            {
                                fragmentToLaunch = new LightsMainGroupChooser();
                            }
                        }
                        else
                        {
                            // Lights together with any of the other three categories needs the
                            // chooser, since no single screen covers them all.
                            if (groupHasElements(lightsGroup) && (groupHasElements(picosGroup) || groupHasElements(keypadsGroup) || groupHasElements(shadesGroup)))
                            {
                                fragmentToLaunch = new LightsMainGroupChooser();
                            }
                            else if (groupHasElements(lightsGroup))
                            {
                                SwitchesAndDimmersFragment nextFragment = new SwitchesAndDimmersFragment();
                                Bundle args = new Bundle();

                                // A lights entry with exactly one subgroup and no direct lights
                                // opens that subgroup directly, passing its id and name. Otherwise
                                // the whole lights entry's id and name are passed.
                                if ((lightsGroup.getGroups().size() == 1) && lightsGroup.getLights().size() == 0)
                                {
                                    args.putBoolean("COMING_FROM_GROUP", true);
                                    args.putBoolean("PICO_OR_SWITCH_DEVICE", false);
                                    args.putInt("SELECTED_GROUP_INDEX", lightsGroup.getGroups().get(0).getGroupId());
                                    args.putString("SELECTED_GROUP_TITLE", lightsGroup.getGroups().get(0).getGroupName());
                                }
                                else
                                {
                                    args.putBoolean("COMING_FROM_GROUP", false);
                                    args.putBoolean("PICO_OR_SWITCH_DEVICE", false);
                                    args.putInt("SELECTED_GROUP_INDEX", lightsGroup.getGroupId());
                                    args.putString("SELECTED_GROUP_TITLE", lightsGroup.getGroupName());
                                }
                                nextFragment.setArguments(args);

                                fragmentToLaunch = nextFragment;
                            }
                            else if (groupHasElements(shadesGroup) && (!groupHasElements(picosGroup)) && (!groupHasElements(keypadsGroup)))
                            {
                                fragmentToLaunch = new ShadesFragment();
                            }
                            else if (groupHasElements(picosGroup) || groupHasElements(keypadsGroup))
                            {
                                fragmentToLaunch = new LightsMainGroupChooser();
                            }
                            else
                            {
                                // Reached only when all four category entries are empty, and it
                                // also opens the shades screen.
                                fragmentToLaunch = new ShadesFragment();
                            }
                        }
                    }
                    else
                    {
                        fragmentToLaunch = new LightsMainGroupChooser();
                    }
                }
            }
            else
            {
                fragmentToLaunch = new LightsMainGroupChooser();
            }
        }
        else
        {
            fragmentToLaunch = new LightsMainGroupChooser();
        }

        return fragmentToLaunch;
    }

    /**
     * Maps the light type to the row's icon character. Types 1, 4 and 5 have their own icons;
     * every other type keeps the default.
     */
    private char getLightGlyph(LightItem lightItem)
    {
        int glyph = 0xe629;

        switch (lightItem.getLightType())
        {
            case 1:
                glyph = 0xe6ae;
                break;
            case 4:
                glyph = 0xe6ad;
                break;
            case 5:
                glyph = 0xe68d;
                break;
        }
        return (char) glyph;
    }

    /**
     * Only types 1 and 5 get their own on-button icon. Type 4, which has its own row icon above,
     * uses the default here.
     */
    private char getLightOnGlyph(LightItem lightItem)
    {
        int glyph = 0xe629;

        switch (lightItem.getLightType())
        {
            case 1:
                glyph = 0xe6b0;
                break;
            case 5:
                glyph = 0xe68e;
                break;
        }
        return (char) glyph;
    }

    /**
     * Only types 1 and 5 get their own off-button icon. For type 5 this matches the row icon
     * chosen in getLightGlyph.
     */
    private char getLightOffGlyph(LightItem lightItem)
    {
        int glyph = 0xe629;

        switch (lightItem.getLightType())
        {
            case 1:
                glyph = 0xe6af;
                break;
            case 5:
                glyph = 0xe68d;
                break;
        }
        return (char) glyph;
    }

    /**
     * Disables both buttons, then greys out the button that does not match the device's current
     * state, so the state stays visible. Lights without status support grey both. Type-4 non-push
     * devices use the last command: 1 greys off, 0 greys on, anything else greys both. Other types
     * use the level: 0 greys on, above 0 greys off, negative greys both. A type-4 push button gets
     * no grey background, and a null light leaves only the disabled state.
     */
    private void disableOnOffButtons(TextView onButton, TextView offButton, int color, LightItem lightItem)
    {
        if (onButton != null && offButton != null)
        {
            offButton.setEnabled(false);
            onButton.setEnabled(false);

            if (lightItem != null)
            {
                if (!lightItem.supportsStatus())
                {
                    offButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                    onButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                }
                else
                {
                    if (lightItem.getLightType() == 4)
                    {
                        if (!lightItem.isPushButton())
                        {
                            if (lightItem.getLastCommand() == 1)
                            {
                                offButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                            }
                            else if (lightItem.getLastCommand() == 0)
                            {
                                onButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                            }
                            else
                            {
                                offButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                                onButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                            }
                        }
                    }
                    else
                    {
                        if (lightItem.getLightLevel() == 0)
                        {
                            onButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                        }
                        else if (lightItem.getLightLevel() > 0)
                        {
                            offButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                        }
                        else
                        {
                            offButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                            onButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                        }
                    }
                }
            }
        }
    }

    /**
     * The push-button check comes first, so a push button that also supports dimming still gets
     * the single-button row.
     */
    private void initLightRow(LightItem lightItem)
    {
        if (lightItem.isPushButton())
        {
            initOneButtonRow(lightItem);
        }
        else if (lightItem.supportsDimming())
        {
            initTwoButtonRowWithDimming(lightItem);
        }
        else
        {
            initTwoButtonRow(lightItem);
        }
    }

    private void initOneButtonRow(LightItem lightItem)
    {
        // Every row builder does nothing when there is no main activity, but doRefreshCard still
        // counts that row toward its limit of five.
        if (getMainActivity() != null)
        {
            // Load the new row and initialize its views.
            final LayoutInflater inflater = LayoutInflater.from(getMainActivity());
            final View view = inflater.inflate(R.layout.lights_one_button_item, mLightsList, false);

            final TextView glyph = (TextView) view.findViewById(R.id.light_glyph);
            final TextView lightName = (TextView) view.findViewById(R.id.light_name);
            final TextView buttonPower = (TextView) view.findViewById(R.id.lights_single_button_glyph);
            final TextView buttonState = (TextView) view.findViewById(R.id.lights_single_button);
            RelativeLayout buttonSingle = (RelativeLayout) view.findViewById(R.id.lights_single_button_linear_layout);

            setGlyph(glyph, getLightGlyph(lightItem));
            lightName.setText(lightItem.getLightName());
            setGlyph(buttonPower, '\ue62e');
            setGlyph(buttonState, '\uf111');

            // A last command of -1 hides the state dot. A value of 0 or 1 colours it grey or on.
            // Any other value keeps the layout's default look.
            if (lightItem.getLastCommand() == -1)
            {
                buttonState.setVisibility(View.GONE);
            }
            else if (lightItem.getLastCommand() == 0)
            {
                buttonState.setTextColor(getResources().getColor(R.color.dark_gray));
            }
            else if (lightItem.getLastCommand() == 1)
            {
                buttonState.setTextColor(getResources().getColor(R.color.lights_on_checkbox));
            }

            buttonSingle.setContentDescription(getString(R.string.lights_turn_on_device_name) + lightItem.getLightName());

            // Push buttons always send the "on" level.
            buttonSingle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Only the dot's colour changes; lightItem's last command is not updated, so
                    // this check sees the same value on every later tap.
                    if (lightItem.getLastCommand() == 0)
                    {
                        buttonState.setTextColor(getResources().getColor(R.color.lights_on_checkbox));
                    }
                    ArrayList<Integer> lightIdList = new ArrayList<>();
                    lightIdList.add(lightItem.getLightId());
                    // Sends 255, which sendSetLightsCommand passes through unchanged because only
                    // 100 is remapped.
                    sendSetLightsCommand(lightIdList, null, 255);
                }
            });

            // Without write permission 15 the row is still shown, but its button is disabled and
            // greyed.
            if (!hasWritePermission(15))
            {
                buttonSingle.setEnabled(false);
                buttonSingle.setBackgroundResource(R.drawable.background_button_single_disabled);
            }

            // Add the row to the lights list and create a divider below it.
            mLightsList.addView(view);

            // Every row is followed by a divider. doRefreshCard removes the last one when the
            // see-all row is hidden.
            mLightsList.addView(createDivider());
        }
    }

    private void initTwoButtonRow(LightItem lightItem)
    {
        if (getMainActivity() != null)
        {
            // Load the new row and initialize its views.
            final LayoutInflater inflater = LayoutInflater.from(getMainActivity());
            final View view = inflater.inflate(R.layout.lights_two_button_item, mLightsList, false);

            final TextView glyph = (TextView) view.findViewById(R.id.light_glyph);
            final TextView lightName = (TextView) view.findViewById(R.id.light_name);
            final TextView offButton = (TextView) view.findViewById(R.id.lights_off_button);
            final TextView onButton = (TextView) view.findViewById(R.id.lights_on_button);
            // Captured as a final local so that both click listeners can send this id.
            final int lightId = lightItem.getLightId();

            setGlyph(glyph, getLightGlyph(lightItem));
            lightName.setText(lightItem.getLightName());
            setGlyph(onButton, getLightOnGlyph(lightItem));
            setGlyph(offButton, getLightOffGlyph(lightItem));

            offButton.setContentDescription(getString(R.string.lights_turn_off_device_name) + lightItem.getLightName());

            // Set a listener on the off button that will turn off the light
            offButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Update buttons to indicate the new status.
                    offButton.setBackgroundResource(R.drawable.background_lights_off_button_pressed);
                    offButton.setTextColor(getResources().getColor(R.color.white));
                    onButton.setBackgroundResource(R.drawable.background_lights_on_button);
                    onButton.setTextColor(getResources().getColor(R.color.lights_on_checkbox));

                    // Fire a webservice request to turn off the light.
                    ArrayList<Integer> lightIdList = new ArrayList<>();
                    lightIdList.add(lightId);
                    sendSetLightsCommand(lightIdList, null, 0);
                }
            });

            onButton.setContentDescription(getString(R.string.lights_turn_on_device_name) + lightItem.getLightName());

            // Set up the on button's listener.
            onButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Update buttons to indicate the new status.
                    onButton.setBackgroundResource(R.drawable.background_lights_on_button_pressed);
                    onButton.setTextColor(getResources().getColor(R.color.white));
                    offButton.setBackgroundResource(R.drawable.background_lights_off_button);
                    offButton.setTextColor(getResources().getColor(R.color.lights_off_button));

                    // Fire a webservice request to turn on the light.
                    ArrayList<Integer> lightIdList = new ArrayList<>();
                    lightIdList.add(lightId);
                    // Two-button rows send 255 for on, while dimming rows send 100, which
                    // sendSetLightsCommand turns into 99.
                    sendSetLightsCommand(lightIdList, null, 255);
                }
            });

            //check for switch status here.
            // If it is a recently activated switch, and a command has not been set, it is neither on or off. Leave
            // both off and on buttons unhighlighted

            if ((lightItem.getLightType() == 4) && (!lightItem.isPushButton()) && (lightItem.getLightLevel() == -1))
            {
                if (lightItem.getLastCommand() == 0)
                {
                    offButton.setBackgroundResource(R.drawable.background_lights_off_button_pressed);
                    offButton.setTextColor(getResources().getColor(R.color.white));
                    onButton.setBackgroundResource(R.drawable.background_lights_on_button);
                    onButton.setTextColor(getResources().getColor(R.color.lights_on_checkbox));
                }
                else if (lightItem.getLastCommand() == 1)
                {
                    onButton.setBackgroundResource(R.drawable.background_lights_on_button_pressed);
                    onButton.setTextColor(getResources().getColor(R.color.white));
                    offButton.setBackgroundResource(R.drawable.background_lights_off_button);
                    offButton.setTextColor(getResources().getColor(R.color.lights_off_button));
                }
            }
            else if (lightItem.supportsStatus() && (lightItem.getLightLevel() != -1 || lightItem.getLastCommand() != -1))
            {
                setLightColor(lightItem.getLightType(), lightItem.getLightLevel(), lightItem.getLastCommand(), offButton, onButton);
            }

            if (!hasWritePermission(15))
            {
                int color = getResources().getColor(R.color.button_pressed);
                // Restyles the buttons by device state after disabling them. The listeners above
                // remain attached, but the disabled buttons cannot fire them.
                disableOnOffButtons(onButton, offButton, color, lightItem);
            }

            // Add the row to the lights list and create a divider below it.
            mLightsList.addView(view);

            mLightsList.addView(createDivider());
        }
    }

    /**
     * Group rows use fixed icons and act on the group id, so each tap sends one group command and
     * no light command.
     */
    private void initTwoButtonRow(LightGroupItem lightGroupItem)
    {
        if (getMainActivity() != null)
        {
            // Load the new row and initialize its views.
            final LayoutInflater inflater = LayoutInflater.from(getMainActivity());
            final View view = inflater.inflate(R.layout.lights_two_button_item, mLightsList, false);

            final TextView glyph = (TextView) view.findViewById(R.id.light_glyph);
            final TextView groupName = (TextView) view.findViewById(R.id.light_name);
            final TextView offButton = (TextView) view.findViewById(R.id.lights_off_button);
            final TextView onButton = (TextView) view.findViewById(R.id.lights_on_button);

            final int groupId = lightGroupItem.getGroupId();

            setGlyph(glyph, '\ue627');
            groupName.setText(lightGroupItem.getGroupName());
            setGlyph(offButton, '\ue629');
            setGlyph(onButton, '\ue629');

            offButton.setContentDescription(getString(R.string.lights_turn_off_device_name) + lightGroupItem.getGroupName());
            offButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Update buttons to indicate the new status.
                    offButton.setBackgroundResource(R.drawable.background_lights_off_button_pressed);
                    offButton.setTextColor(getResources().getColor(R.color.white));
                    onButton.setBackgroundResource(R.drawable.background_lights_on_button);
                    onButton.setTextColor(getResources().getColor(R.color.lights_on_checkbox));

                    // Fire a webservice request to turn off the group.
                    ArrayList<Integer> groupIdList = new ArrayList<>();
                    groupIdList.add(groupId);
                    // The light list is null, so sendSetLightsCommand builds only a group command,
                    // and the level reaches it without the 100-to-99 change.
                    sendSetLightsCommand(null, groupIdList, 0);
                }
            });

            onButton.setContentDescription(getString(R.string.lights_turn_on_device_name) + lightGroupItem.getGroupName());
            onButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Update buttons to indicate the new status.
                    onButton.setBackgroundResource(R.drawable.background_lights_on_button_pressed);
                    onButton.setTextColor(getResources().getColor(R.color.white));
                    offButton.setBackgroundResource(R.drawable.background_lights_off_button);
                    offButton.setTextColor(getResources().getColor(R.color.lights_off_button));

                    // Fire a webservice request to turn on the group.
                    ArrayList<Integer> groupIdList = new ArrayList<>();
                    groupIdList.add(groupId);
                    sendSetLightsCommand(null, groupIdList, 255);
                }
            });

            // A group with no direct lights is disabled even if it has subgroups, because only
            // getLights() is checked.
            if ((!hasWritePermission(15)) || lightGroupItem.getLights().size() == 0)
            {
                offButton.setEnabled(false);
                onButton.setEnabled(false);
                offButton.setBackgroundResource(R.drawable.background_button_single_disabled);
                onButton.setBackgroundResource(R.drawable.background_button_single_disabled);
            }

            // Add the row to the lights list and create a divider below it.
            mLightsList.addView(view);

            mLightsList.addView(createDivider());
        }
    }

    /**
     * Sets the drawable of a seek bar.
     *
     * @param seekbar  The seek bar to change the drawable of
     * @param drawable The new drawable for the seek bar.
     */
    private void setSeekBarColor(SeekBar seekbar, int drawable)
    {
        // A drawable loaded fresh from resources does not carry the bar's bounds. Copying the old
        // rectangle keeps the new track drawn at the same size.
        Rect rectOfProgressMax = seekbar.getProgressDrawable().getBounds();
        seekbar.setProgressDrawable(getResources().getDrawable(drawable));
        seekbar.getProgressDrawable().setBounds(rectOfProgressMax);
    }

    private void initTwoButtonRowWithDimming(LightItem lightItem)
    {
        if (getMainActivity() != null)
        {
            // Load the new row and initialize its views.
            final LayoutInflater inflater = LayoutInflater.from(getMainActivity());
            final View view = inflater.inflate(R.layout.lights_two_button_with_dimming_item, mLightsList, false);

            final TextView glyph = (TextView) view.findViewById(R.id.light_glyph);
            final TextView lightName = (TextView) view.findViewById(R.id.light_name);
            final TextView offButton = (TextView) view.findViewById(R.id.lights_off_button);
            final TextView onButton = (TextView) view.findViewById(R.id.lights_on_button);
            final int lightId = lightItem.getLightId();
            // Remembers the last level applied to this row. Lights without status support use it
            // to restore their level when turned back on.
            final LightLevel lightLevel = new LightLevel(lightItem.getLightLevel());

            final TextView lightDimmingValue = (TextView) view.findViewById(R.id.lights_dimming_value);
            final SeekBar seekBar = (SeekBar) view.findViewById(R.id.lights_seek_bar);

            setGlyph(glyph, getLightGlyph(lightItem));
            lightName.setText(lightItem.getLightName());
            setGlyph(offButton, getLightOffGlyph(lightItem));
            setGlyph(onButton, getLightOnGlyph(lightItem));

            offButton.setContentDescription(getString(R.string.lights_turn_off_device_name) + lightItem.getLightName());

            // Set a listener on the off button that will turn off the light
            offButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Update buttons to indicate the new status.
                    offButton.setBackgroundResource(R.drawable.background_lights_off_button_pressed);
                    offButton.setTextColor(getResources().getColor(R.color.white));
                    onButton.setBackgroundResource(R.drawable.background_lights_on_button);
                    onButton.setTextColor(getResources().getColor(R.color.lights_on_checkbox));

                    // Fire a webservice request to turn off the light.
                    ArrayList<Integer> lightIdList = new ArrayList<>();
                    lightIdList.add(lightId);

                    // Lights without status keep the bar at the remembered level but paint it in
                    // the off style. Lights with status drop the bar to 0. Both send 0.
                    if (!lightItem.supportsStatus())
                    {
                        seekBar.setProgress(lightLevel.getValue());
                        setSeekBarColor(seekBar, R.drawable.progress_off);
                        sendSetLightsCommand(lightIdList, null, 0);
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        sendSetLightsCommand(lightIdList, null, 0);
                    }
                }
            });

            onButton.setContentDescription(getString(R.string.lights_turn_on_device_name) + lightItem.getLightName());

            // Set up the on button's listener.
            onButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Update buttons to indicate the new status.
                    onButton.setBackgroundResource(R.drawable.background_lights_on_button_pressed);
                    onButton.setTextColor(getResources().getColor(R.color.white));
                    offButton.setBackgroundResource(R.drawable.background_lights_off_button);
                    offButton.setTextColor(getResources().getColor(R.color.lights_off_button));

                    // Fire a webservice request to turn on the light.
                    ArrayList<Integer> lightIdList = new ArrayList<>();
                    lightIdList.add(lightId);

                    // For lights without status, on resends the remembered level. For example,
                    // after a drag to 40, on sends 40; if the row started at -1 and was never
                    // dragged, it sends 0. Lights with status send 100, which goes out as 99.
                    if (!lightItem.supportsStatus())
                    {
                        seekBar.setProgress(lightLevel.getValue());
                        sendSetLightsCommand(lightIdList, null, lightLevel.getValue());
                    }
                    else
                    {
                        seekBar.setProgress(100);
                        sendSetLightsCommand(lightIdList, null, 100);
                    }

                    setSeekBarColor(seekBar, R.drawable.progress);
                }
            });

            // The label shows -1 as 0%, matching the value LightLevel stores.
            if (lightItem.getLightLevel() == -1)
            {
                lightDimmingValue.setText(Integer.toString(lightItem.getLightLevel() + 1) + "%");
            }
            else
            {
                lightDimmingValue.setText(Integer.toString(lightItem.getLightLevel()) + "%");
            }

            if (lightItem.supportsStatus() && (lightItem.getLightLevel() != -1 || lightItem.getLastCommand() != -1))
            {
                setLightColor(lightItem.getLightType(), lightItem.getLightLevel(), lightItem.getLastCommand(), offButton, onButton);

                // The on-style track is used only when the light is lit or was last turned on.
                // Otherwise the layout's default track stays.
                if ((lightItem.getLightLevel() > 0) || (lightItem.getLastCommand() == 1))
                {
                    seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress));
                }
            }

            // The SeekBar clamps a -1 level to its minimum. The change listener is attached only
            // after this call, so this initial set does not rewrite the label.
            seekBar.setProgress(lightItem.getLightLevel());
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // Only the label follows the drag. No command is sent until the finger lifts.
                    lightDimmingValue.setText(Integer.toString(progress) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                // On release this sends the level, marks the light on or off from it, restyles the
                // buttons and stores the level for later use by the on button. For example,
                // releasing at 60 sends 60, sets the last command to 1 and highlights on.
                // Releasing at 0 sends 0 and highlights off, but leaves the track drawable as it
                // was.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                    // Fire a webservice request to set the light to the chosen level.
                    ArrayList<Integer> lightIdList = new ArrayList<>();
                    lightIdList.add(lightId);
                    sendSetLightsCommand(lightIdList, null, seekBar.getProgress());

                    int command = 0;

                    if (seekBar.getProgress() != 0)
                    {
                        command = 1;
                    }

                    lightItem.setLastCommand(command);

                    setLightColor(lightItem.getLightType(), seekBar.getProgress(), command, offButton, onButton);

                    if (seekBar.getProgress() > 0)
                    {
                        setSeekBarColor(seekBar, R.drawable.progress);
                    }

                    lightLevel.setValue(seekBar.getProgress());

                    showProgressIndicator(false);
                }
            });

            if (!hasWritePermission(15))
            {
                int color = getResources().getColor(R.color.button_pressed);
                disableOnOffButtons(onButton, offButton, color, lightItem);
                // The seek bar is disabled too, so no dimming command can be sent from this row.
                seekBar.setEnabled(false);
            }

            // Add the row to the lights list and create a divider below it.
            mLightsList.addView(view);

            mLightsList.addView(createDivider());
        }
    }

    /**
     * The light type argument does not affect the result. Off is highlighted when the level is 0
     * or below and the last command is not 1; otherwise on is highlighted. Examples: level 0 with
     * command 1 gives on, level 30 with command 0 gives on, level -1 with command -1 gives off.
     */
    private void setLightColor(int lightType, int lightLevel, int lastCommand, TextView offButton, TextView onButton)
    {
        if (lightLevel <= 0 && lastCommand != 1)
        {
            offButton.setBackgroundResource(R.drawable.background_lights_off_button_pressed);
            offButton.setTextColor(getResources().getColor(R.color.white));
            onButton.setBackgroundResource(R.drawable.background_lights_on_button);
            onButton.setTextColor(getResources().getColor(R.color.lights_on_checkbox));
        }
        else
        {
            offButton.setBackgroundResource(R.drawable.background_lights_off_button);
            offButton.setTextColor(getResources().getColor(R.color.lights_off_button));
            onButton.setBackgroundResource(R.drawable.background_lights_on_button_pressed);
            onButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Either list may be null, in which case its command list stays empty. Every id gets the same
     * level, and all of them go into one request for the selected customer.
     */
    private void sendSetLightsCommand(ArrayList<Integer> lightIdList, ArrayList<Integer> groupIdList, int lightLevel)
    {
        ArrayList<SingleLightCommandWithDimming> lightsCommandList = new ArrayList<>();
        ArrayList<LightGroupCommand> groupCommandList = new ArrayList<>();
        SingleLightCommandWithDimming light;
        LightGroupCommand group;

        // Creates the command in order to be able to contact the server side
        if (lightIdList != null)
        {
            for (int id : lightIdList)
            {
                // Only light commands turn 100 into 99. For example, 100 becomes 99, while 0, 60
                // and 255 pass unchanged. Group commands always get the level as given.
                light = new SingleLightCommandWithDimming(id, lightLevel == 100 ? 99 : lightLevel);
                lightsCommandList.add(light);
            }
        }

        if (groupIdList != null)
        {
            for (int id : groupIdList)
            {
                group = new LightGroupCommand(id, lightLevel);
                groupCommandList.add(group);
            }
        }

        final TurnLightsOnOffWithDimmingRequest request = new TurnLightsOnOffWithDimmingRequest(getSelectedCustomerId(), lightsCommandList, groupCommandList);
        // Each request gets its own listener, built around that request.
        request.setListener(new TurnLightsOnOffWithDimmingRequestListener(request));
        getApplicationInstance().getRequestProcessor().queueRequest(request);

        // The spoken confirmation comes right after queuing, before any reply arrives.
        if (isAccessibilityEnabled())
        {
            speak(getString(R.string.lights_command_sent));
        }

        showProgressIndicator(false);
    }

    /**
     * Both callbacks have empty bodies, so a reply never changes the rows. They keep the styles
     * set when the user tapped.
     */
    private class TurnLightsOnOffWithDimmingRequestListener extends BaseMainActivityTokenRequestListener<TurnLightsOnOffWithDimmingResponse>
    {

        public TurnLightsOnOffWithDimmingRequestListener(TurnLightsOnOffWithDimmingRequest request)
        {
            // Takes the main activity at the moment the request is sent, not when the reply
            // arrives.
            super(CardLightsFragment.this.getApplicationInstance(), CardLightsFragment.this.getMainActivity(), request);
        }

        @Override
        public void notifyTokenValid(TurnLightsOnOffWithDimmingResponse response)
        {

        }

        @Override
        protected void doRequestFinished()
        {

        }
    }
}
