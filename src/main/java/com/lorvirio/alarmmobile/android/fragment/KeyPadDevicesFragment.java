/*
 * Lists the buttons of one keypad or pico group as rows, or those of one of its subgroups, and
 * sends an on or off command when a row is tapped. onStart shows any cached lights list at once
 * and calls doRefresh when the cache is stale; doRefresh queues a lights list request whose
 * listener hands the response to setLightItemList on the UI thread. setLightItemList picks the
 * group by position, optionally narrows it to the subgroup with mGroupId, and builds rows with
 * initLightRow. A row tap updates the button's stored state and colour locally, then
 * sendSetLightsCommand queues a dimming request with level 0 or 255, answered by a toast. The
 * arguments read in onCreateView decide which group is shown and which title is set.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.LightsPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.view.PullToRefreshPseudoScrollView;
import com.lorvirio.alarmmobile.android.view.PullToRefreshView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.LightGroupCommand;
import com.lorvirio.alarmmobile.android.webservice.request.LightsListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SingleLightCommandWithDimming;
import com.lorvirio.alarmmobile.android.webservice.request.TurnLightsOnOffWithDimmingRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetLightsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.LightGroupItem;
import com.lorvirio.alarmmobile.android.webservice.response.LightItem;
import com.lorvirio.alarmmobile.android.webservice.response.TurnLightsOnOffWithDimmingResponse;

import java.util.ArrayList;

public class KeyPadDevicesFragment extends AlarmFragment
{
    private PullToRefreshPseudoScrollView mScrollView;
    private LinearLayout mMainLayout;

    // Variables for keypad groups and subgroups
    int mKeypadOrPicoPosition;
    /**
     * Subgroup id to look for; only used when mComingFromGroup is set.
     */
    private int mGroupId;
    private String mTitleString;
    /**
     * Selects groups list index 2 when true and index 3 when false.
     */
    private boolean mPicoOrKeypadGroup;
    /**
     * When set, rows come from the matching subgroup and the title from mGroupTitle; otherwise
     * rows come from the whole group and the title from mTitleString.
     */
    private boolean mComingFromGroup;
    private String mGroupTitle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View toReturn = inflater.inflate(R.layout.lights_main_group_chooser, container, false);
        mScrollView = (PullToRefreshPseudoScrollView) toReturn.findViewById(R.id.lights_scroll_view);
        
        // Rows are added to this layout, which is handed to the pull-to-refresh view as its
        // scrolling child.
        mMainLayout = (LinearLayout) inflater.inflate(R.layout.lights_main_group_scrollable_content, mScrollView, false);

        mScrollView.setChild(mMainLayout);
        // The refresh indicator starts on; setLightItemList calls refreshFinished once rows are
        // built.
        mScrollView.setRefreshing();

        Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults, so the false flags select index 3 and
        // the whole group.
        if (bundle != null)
        {
            mTitleString = bundle.getString("PICO_OR_KEYPAD_GROUP_TITLE");

            mGroupId = bundle.getInt("PICO_OR_KEYPAD_GROUP_ID");

            mPicoOrKeypadGroup = bundle.getBoolean("LAUNCH_PICO_OR_KEYPAD_GROUP");
            mComingFromGroup = bundle.getBoolean("COMING_FROM_GROUP");
            mGroupTitle = bundle.getString("SELECTED_GROUP_TITLE");
        }

        return toReturn;
    }

    private class LightsListRequestListener extends BaseMainActivityTokenRequestListener<GetLightsListResponse> {
        public LightsListRequestListener(LightsListRequest request)
        {
            super(KeyPadDevicesFragment.this.getApplicationInstance(), KeyPadDevicesFragment.this.getMainActivity(), request);
        }

        @Override
        public void notifyTokenValid(final GetLightsListResponse response)
        {
            // The response is applied through runOnUiThread because it builds views, while
            // clearRefreshing is called without being posted.
            KeyPadDevicesFragment.this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    setLightItemList(response);
                }
            });
            clearRefreshing();
        }

        @Override
        protected void onDialogCanceled()
        {
            // End the refresh on the pull to refresh view
            mScrollView.refreshFinished();
        }

        @Override
        protected void doRequestFinished()
        {
        }
    }

    private class TurnLightsOnOffWithDimmingRequestListener extends BaseMainActivityTokenRequestListener<TurnLightsOnOffWithDimmingResponse>
    {
        public TurnLightsOnOffWithDimmingRequestListener(TurnLightsOnOffWithDimmingRequest request)
        {
            super(KeyPadDevicesFragment.this.getApplicationInstance(), KeyPadDevicesFragment.this.getMainActivity(), request);
        }

        @Override
        public void notifyTokenValid(TurnLightsOnOffWithDimmingResponse response)
        {
            // Confirms that the command was sent; the row was already updated locally when it was
            // tapped.
            showToastFromBackground(R.string.command_was_sent, false);
        }

        @Override
        protected void doRequestFinished()
        {
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Cached data is shown first so the list appears before any network reply.
        GetLightsListResponse cachedResponse = getCachedResponse(GetLightsListResponse.class);
        if (cachedResponse != null)
        {
            setLightItemList(cachedResponse);
        }

        // A request goes out only when the cache is stale, so a fresh cache produces no network
        // call.
        if (shouldRefreshCachedResponse(GetLightsListResponse.class))
        {
            doRefresh();
        }
    }

    @Override
    public void doRefresh()
    {
        int customerId = getSelectedCustomerId();

        // A customer id of -1 means none is selected, and no request is queued.
        if (customerId != -1)
        {
            final LightsListRequest lightsListRequest = new LightsListRequest(customerId);

            lightsListRequest.setListener(new LightsListRequestListener(lightsListRequest));

            getApplicationInstance().getRequestProcessor().queueRequest(lightsListRequest);
        }
    }

    /**
     * Fills one row from a button and wires its tap; it always returns true, so setLightItemList
     * adds every row.
     */
    private boolean initLightRow(final LightItem keypadButton, View row)
    {
        final TextView lightName = (TextView) row.findViewById(R.id.keypad_single_button_text);
        lightName.setText(keypadButton.getLightName());

        final TextView statusGlyph = (TextView) row.findViewById(R.id.keypad_single_button_glyph);

        // Status glyph: hidden when the last command is -1 or the light type is 1, shown in the
        // default colour for 0 and in the on colour for 1.
        if (keypadButton.getLastCommand() == -1 || keypadButton.getLightType() == 1)
        {
            statusGlyph.setVisibility(View.GONE);
        }
        else if (keypadButton.getLastCommand() == 0)
        {
            setGlyph(statusGlyph, '\uf111');
        }
        else if (keypadButton.getLastCommand() == 1)
        {
            setGlyph(statusGlyph, '\uf111');
            statusGlyph.setTextColor(getResources().getColor(R.color.lights_on_checkbox));
        }

        row.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps are ignored while the activity reports that it cannot take clicks.
                if (getMainActivity().getCanClick())
                {
                    // Starts at full level; only the toggle-off branch lowers it to 0, so push
                    // buttons and an unknown state always send 255.
                    int lightLevel = 255;
                    // If Push then only set to on if button is not on
                    if (keypadButton.isPushButton())
                    {
                        // A push button's stored last command is left as it is; only its colour
                        // changes, and only from 0.
                        if (keypadButton.getLastCommand() == 0)
                        {
                            statusGlyph.setTextColor(getResources().getColor(R.color.lights_on_checkbox));
                        }
                    }
                    // Otherwise toggle status
                    else if (keypadButton.getLastCommand() == 0)
                    {
                        statusGlyph.setTextColor(getResources().getColor(R.color.lights_on_checkbox));
                        keypadButton.setLastCommand(1);
                    }
                    else if (keypadButton.getLastCommand() == 1)
                    {
                        statusGlyph.setTextColor(getResources().getColor(R.color.dark_gray));
                        lightLevel = 0;
                        keypadButton.setLastCommand(0);
                    }
                    else if (keypadButton.getLastCommand() == -1)
                    {
                        // An unknown state is treated as off, so the first tap stores 1 and sends
                        // 255 without recolouring the glyph.
                        keypadButton.setLastCommand(1);
                    }

                    ArrayList<Integer> list = new ArrayList<Integer>();
                    list.add(keypadButton.getLightId());
                    // No group ids are passed, so the request carries exactly one single-light
                    // command.
                    sendSetLightsCommand(list, null, lightLevel);
                }
            }
        });

        // Rows without write permission are disabled and given the disabled background, and a
        // disabled view does not perform clicks from touch.
        if (!hasWritePermission(15))
        {
            row.setEnabled(false);
            row.setBackgroundResource(R.drawable.background_button_single_disabled);
        }
        return true;
    }

    /*
    * Send command to the server, each row will send the ID of the button that was pressed and the action was performed on.
    * The first argument is an array list of button IDs (just one button, one item).
    * The third argument is the light level either off (0) or on (255).
    */
    private void sendSetLightsCommand(ArrayList<Integer> buttonId, ArrayList<Integer> groupId, int lightLevel)
    {
        // Each id becomes one command at the same level; a null list adds none, so the request may
        // carry an empty list.
        ArrayList<SingleLightCommandWithDimming> lightCommands = new ArrayList<SingleLightCommandWithDimming>();
        ArrayList<LightGroupCommand> groupCommands = new ArrayList<LightGroupCommand>();

        if (buttonId != null)
        {
            for (int id : buttonId)
            {
                lightCommands.add(new SingleLightCommandWithDimming(id, lightLevel));
            }
        }

        if (groupId != null)
        {
            for (int id : groupId)
            {
                groupCommands.add(new LightGroupCommand(id, lightLevel));
            }
        }

        TurnLightsOnOffWithDimmingRequest turnLightsOnOffWithDimmingRequest = new TurnLightsOnOffWithDimmingRequest(getSelectedCustomerId(),
                lightCommands, groupCommands);
        turnLightsOnOffWithDimmingRequest.setListener(new TurnLightsOnOffWithDimmingRequestListener(turnLightsOnOffWithDimmingRequest));

        getApplicationInstance().getRequestProcessor().queueRequest(turnLightsOnOffWithDimmingRequest);

        // Spoken feedback is given only when accessibility is on.
        if (isAccessibilityEnabled())
        {
            speak(getString(R.string.lights_command_sent));
        }

        showProgressIndicator(false);
    }

    private void setLightItemList(GetLightsListResponse response)
    {
        if ( response != null  )
        {
            // The pico/keypad buttons are at index 2 or 3 of the groups list, depending on the type
            if (mPicoOrKeypadGroup)
            {
                mKeypadOrPicoPosition = 2;
            }
            else
            {
                mKeypadOrPicoPosition = 3;
            }
            // The groups list must hold an entry at this index.
            LightGroupItem keypadGroup = response.getGroupsList().get(mKeypadOrPicoPosition);

            // set the group array, whether it's the list from the keypads or from pico and from the subgroups
            if ( keypadGroup != null )
            {
                ArrayList<LightItem> keypadButtons;
                if ( mComingFromGroup )
                {
                    // If no subgroup matches mGroupId, the counter ends equal to the list size and
                    // no buttons are listed.
                    int numberOfGroup = 0;
                    ArrayList<LightGroupItem> groups = response.getGroupsList().get(mKeypadOrPicoPosition).getGroups();
                    for ( LightGroupItem item : groups )
                    {
                        if ( item.getGroupId() == mGroupId )
                        {
                            break;
                        }
                        numberOfGroup++;
                    }
                    // With subgroup ids 4, 7 and 9 and mGroupId 7, the loop stops at 1 and the
                    // second subgroup's lights are used; with mGroupId 8 the counter reaches 3,
                    // which is not below the size, so the result is null.
                    keypadButtons = numberOfGroup < groups.size() ? groups.get(numberOfGroup).getLights() : null;
                }
                else
                {
                    keypadButtons = keypadGroup.getLights();
                }

                // Rows are cleared before the null check, so a missing subgroup leaves the list
                // empty.
                mMainLayout.removeAllViews();
                // When getMainActivity returns null no rows are built and refreshFinished is not
                // called here.
                if ( keypadButtons != null && getMainActivity() != null )
                {
                    // Add rows to layout, we do this even if the button is blank or empty to allow those button selections to be made as well.
                    LayoutInflater inflater = LayoutInflater.from(getMainActivity());
                    for (LightItem keypadButton : keypadButtons)
                    {
                        View scheduleRow = inflater.inflate(R.layout.keypad_button_row, mMainLayout, false);
                        if (initLightRow(keypadButton, scheduleRow))
                        {
                            mMainLayout.addView(scheduleRow);
                        }
                    }
                    if ( mComingFromGroup )
                    {
                        if ( getMainActivity() != null )
                        {
                            getMainActivity().setFragmentTitle(mGroupTitle);
                        }
                    }
                    else
                    {
                        if ( getMainActivity() != null )
                        {
                            getMainActivity().setFragmentTitle(mTitleString);
                        }
                    }
                    // Stops the pull-to-refresh animation only after the rows and the title are
                    // set.
                    mScrollView.refreshFinished();
                }
            }
        }
    }

    @Override
    public PullToRefreshView getRefreshableView()
    {
        return mScrollView;
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new LightsPermissionsChecker();
    }

    @Override
    public int getTitleResource()
    {
        return R.string.lights_shades_devices_page_title;
    }

    @Override
    public int getMenuTitleResource()
    {
        // Write permission 35 selects the second menu title; without it the plain lights title is
        // used.
        return !hasWritePermission(35)
                ? R.string.menu_lights
                : R.string.menu_lights_lutron;
    }

    @Override
    public boolean hasTitle()
    {
        return true;
    }

    @Override
    public boolean canRefresh()
    {
        return true;
    }
}
