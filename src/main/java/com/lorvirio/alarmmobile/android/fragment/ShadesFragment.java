/*
 * Shows the devices of one light group, the entry fetched with key 4 from the lights list. Each
 * device gets a row with its name, a percent label and a seek bar, and releasing the seek bar
 * sends a dimming command for that device. onStart draws any cached lights list at once and calls
 * doRefresh when shouldRefreshCachedResponse says the cache needs it. doRefresh queues a
 * LightsListRequest, and its listener caches each response and rebuilds the rows on the UI thread
 * only when the response differs from the cached one. Rows live in mMainLayout, the child of the
 * pull-to-refresh view, and the layout is cleared before each rebuild. An optional title argument
 * replaces the fragment title after the rows are built.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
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

public class ShadesFragment extends AlarmFragment
{
    private PullToRefreshPseudoScrollView mScrollView;
    private LinearLayout mMainLayout;

    private String mTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.lights_main_group_chooser, container, false);

        // Set up the refreshable scrollable view
        mScrollView = (PullToRefreshPseudoScrollView) view.findViewById(R.id.lights_scroll_view);
        // Rows are added to this separately inflated container, which is then set as the scroll
        // view's child; setRefreshing shows the refresh state until a list arrives.
        mMainLayout = (LinearLayout) inflater.inflate(R.layout.lights_main_group_scrollable_content, mScrollView, false);
        mScrollView.setChild(mMainLayout);
        mScrollView.setRefreshing();

        Bundle bundle = getArguments();
        if (bundle != null)
        {
            // Optional; when present, setGroupItemList applies it as the fragment title after
            // building the rows.
            mTitle = bundle.getString("PICO_OR_KEYPAD_GROUP_TITLE");
        }

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The cached list is drawn first so rows appear without waiting for the network; a fresh
        // request follows only when the cache is due.
        GetLightsListResponse cachedResponse = getCachedResponse(GetLightsListResponse.class);
        if (cachedResponse != null)
        {
            setGroupItemList(cachedResponse);
        }

        if (shouldRefreshCachedResponse(GetLightsListResponse.class))
        {
            doRefresh();
        }
    }

    @Override
    public void doRefresh()
    {
        int customerId = getSelectedCustomerId();

        // A customer id of -1 sends no request, so the refresh state set in onCreateView stays
        // until some other path ends it.
        if (customerId != -1)
        {
            // Populate scroll view with groups
            LightsListRequest lightsListRequest = new LightsListRequest(customerId);

            lightsListRequest.setListener(new LightsListRequestListener(lightsListRequest));
            getApplicationInstance().getRequestProcessor().queueRequest(lightsListRequest);
        }
    }

    private void setGroupItemList(GetLightsListResponse response)
    {
        if(response != null)
        {
            // The group is read with key 4 from getGroupsList; if that entry is null, the previous
            // rows stay on screen unchanged.
            int shadesGroupId = 4;
            LightGroupItem shadesGroup = response.getGroupsList().get(shadesGroupId);

            if(shadesGroup != null)
            {
                // Cleared before the rebuild so that repeated refreshes replace rows instead of
                // stacking duplicates.
                mMainLayout.removeAllViews();

                ArrayList<LightItem> lightItems = shadesGroup.getLights();
                if(lightItems != null && getMainActivity() != null)
                {
                    LayoutInflater inflater = LayoutInflater.from(getMainActivity());
                    for (LightItem item : lightItems)
                    {
                        View view = inflater.inflate(R.layout.shades_device_row, mMainLayout, false);

                        if (initShadeRow(item, view))
                        {
                            mMainLayout.addView(view);
                        }
                    }

                    if(getMainActivity() != null && mTitle != null)
                    {
                        getMainActivity().setFragmentTitle(mTitle);
                    }

                    // The refresh animation ends only after the rows are rebuilt.
                    mScrollView.refreshFinished();
                }
            }
        }
    }

    /**
     * Fills one shade row from the item and returns true in every case, so setGroupItemList adds
     * each item's row.
     */
    private boolean initShadeRow(final LightItem shadeItem, View row)
    {
        // Name
        TextView shadeName = (TextView) row.findViewById(R.id.lights_shades_name);
        shadeName.setText(shadeItem.getLightName());

        // Dimming value
        final TextView shadeDimmingValue = (TextView) row.findViewById(R.id.lights_shades_dimming_value);
        // A level of -1 is shown as 0: -1 gives "0%" here and progress 0 below, while 60 gives
        // "60%" and progress 60.
        if (shadeItem.getLightLevel() == -1)
            shadeDimmingValue.setText(Integer.toString(shadeItem.getLightLevel() + 1) + "%");
        else
            shadeDimmingValue.setText(Integer.toString(shadeItem.getLightLevel()) + "%");

        // On button
        TextView buttonOn = (TextView) row.findViewById(R.id.lights_shades_on);
        setGlyph(buttonOn, '\ue68e');

        // Off button
        TextView buttonOff = (TextView) row.findViewById(R.id.lights_shades_off);
        setGlyph(buttonOff, '\ue68d');

        // Seek bar
        SeekBar seekBar = (SeekBar) row.findViewById(R.id.lights_shades_seek_bar);
        if (shadeItem.getLightLevel() == -1)
            seekBar.setProgress(shadeItem.getLightLevel() + 1);
        else
            seekBar.setProgress(shadeItem.getLightLevel());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only user drags update the label; the setProgress above runs with fromUser false
                // and leaves the text it set.
                if (fromUser)
                {
                    shadeDimmingValue.setText(Integer.toString(progress) + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // A command goes out only when the drag ends, with the final progress and an empty
                // group list; releasing at 30 sends this device's id with level 30, and
                // intermediate positions send nothing.
                ArrayList<SingleLightCommandWithDimming> lightCommands = new ArrayList<>();
                ArrayList<LightGroupCommand> groupCommands = new ArrayList<>();
                SingleLightCommandWithDimming lightCommand = new SingleLightCommandWithDimming(shadeItem.getLightId(), seekBar.getProgress());
                lightCommands.add(lightCommand);

                TurnLightsOnOffWithDimmingRequest turnLightsOnOffWithDimmingRequest = new TurnLightsOnOffWithDimmingRequest(getSelectedCustomerId(), lightCommands, groupCommands);
                turnLightsOnOffWithDimmingRequest.setListener(new TurnLightsOnOffWithDimmingRequestListener(turnLightsOnOffWithDimmingRequest));

                getApplicationInstance().getRequestProcessor().queueRequest(turnLightsOnOffWithDimmingRequest);

                showProgressIndicator(false);
            }
        });
        // Without write permission 15 the seek bar is disabled, so the row only displays the
        // level.
        if (!hasWritePermission(15))
            seekBar.setEnabled(false);

        return true;
    }

    @Override
    public PullToRefreshView getRefreshableView()
    {
        return mScrollView;
    }

    @Override
    public int getMenuTitleResource()
    {
        // Special menu resource ID if the user can control Lutron lights
        if(!hasWritePermission(35)) {
            return R.string.menu_lights;
        } else {
            return R.string.menu_lights_lutron;
        }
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
    public boolean hasTitle()
    {
        return true;
    }

    @Override
    public boolean canRefresh()
    {
        return true;
    }

    private class LightsListRequestListener extends BaseMainActivityTokenRequestListener<GetLightsListResponse>
    {
        public LightsListRequestListener(LightsListRequest request)
        {
            super(getApplicationInstance(), getMainActivity(), request);
        }

        @Override
        public void notifyTokenValid(final GetLightsListResponse response)
        {
            // The previous cached copy is read before the new response is cached; in the other
            // order the comparison would be against the response itself and the rows would never
            // be rebuilt.
            GetLightsListResponse cachedResponse = getCachedResponse(GetLightsListResponse.class);
            cacheResponse(response);

            // only needs to update if the response is different than the cached version
            if (!response.equals(cachedResponse))
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setGroupItemList(response);
                    }
                });
            }
            else
            {
                // Unchanged data only needs the refresh animation stopped.
                mScrollView.refreshFinished();
            }

            // Runs in both branches, after the UI update has been posted or the refresh has
            // finished.
            clearRefreshing();
        }

        @Override
        protected void doRequestFinished()
        {
        }

        @Override
        protected void onDialogCanceled()
        {
            // Cancelling the dialog also ends the refresh animation, so the view does not stay in
            // the refreshing state.
            mScrollView.refreshFinished();
        }
    }

    private class TurnLightsOnOffWithDimmingRequestListener extends BaseMainActivityTokenRequestListener<TurnLightsOnOffWithDimmingResponse>
    {
        public TurnLightsOnOffWithDimmingRequestListener(TurnLightsOnOffWithDimmingRequest request)
        {
            super(getApplicationInstance(), getMainActivity(), request);
        }

        @Override
        public void notifyTokenValid(final TurnLightsOnOffWithDimmingResponse response)
        {
            // Only a confirmation toast; the rows keep the level shown by the seek bar and are not
            // reloaded.
            showToastFromBackground(R.string.lights_shades_command_was_sent, false);
        }

        @Override
        protected void doRequestFinished()
        {

        }
    }
}
