/*
 * Renders a dashboard card that lists sump pumps, water sensors and water valves from a cached
 * GetWaterListResponse. shouldRefreshCard pulls the cached response, stores it in mLastResponse
 * and reports whether it changed. doRefreshCard then posts updateUI to the UI thread, which
 * rebuilds every row from mLastResponse. updateUI sorts pumps and activated sensors into severity
 * groups, adds them most severe first, then appends one WaterValveViewItem row per valve. Valve
 * rows tie into the slow polling listener: a valve the listener is still changing gets a pulse
 * animation and shows the listener's desired state.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.WaterPermissionsChecker;
import com.lorvirio.alarmmobile.android.util.ProgressPulseAnimation;
import com.lorvirio.alarmmobile.android.util.ScreenUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.GetWaterListWithPollingRequestListener;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetWaterListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SumpPumpItem;
import com.lorvirio.alarmmobile.android.webservice.response.WaterSensorItem;
import com.lorvirio.alarmmobile.android.webservice.response.WaterValveItem;

import java.util.ArrayList;

public class CardWaterFragment extends AlarmCardFragment implements ReorderableCard {

    /**
     * Vertical container that updateUI empties and refills on each non-empty update; every item
     * row is followed by a divider.
     */
    private LinearLayout        mWaterList;
    /**
     * Assigned from the main activity at each non-empty update, before any row is inflated; the
     * add methods and the WaterValveViewItem constructor all inflate through it.
     */
    private LayoutInflater      mInflater;

    /**
     * Rebuilt from the current valve list on each update, one wrapper per valve, so the row views
     * and their registered animations stay reachable.
     */
    private ArrayList<WaterValveViewItem> mWaterValveViewItems;

    /**
     * Written only by shouldRefreshCard and read by updateUI; equals against the next cached
     * response decides whether the card redraws.
     */
    private GetWaterListResponse mLastResponse;

    /**
     * Starts with no stored response, so the first response found in the cache always counts as a
     * change.
     */
    protected void init(View viewRoot) {
        mWaterList = (LinearLayout) viewRoot.findViewById(R.id.card_water_water_list);
        mWaterValveViewItems = new ArrayList<WaterValveViewItem>();
        mLastResponse = null;
    }

    @Override
    protected boolean shouldRefreshCard() {
        // Only bother querying out the cache if:
        // We're not in auto or manual refresh.
        // We are in auto refresh and the slow listener is actively in a polling loop.
        if (mSlowListener == null  || (mSlowListener != null && mSlowListener.isPolling())) {
            GetWaterListResponse newResponse = getCachedResponse(GetWaterListResponse.class);

            if (newResponse == null) {
                // If nothing's been retrieved from the cache...
                return false;
            } else {
                if (mLastResponse == null) {
                    // Last response was null, but we've retrieved a response from the cache, so refresh.
                    mLastResponse = newResponse;
                    return true;
                } else {
                    // There was a previous response. Compare it with the response we just retrieved
                    // from the cache. If there is no difference between them, don't refresh, otherwise
                    // refresh.
                    boolean isResponseDifferent = !mLastResponse.equals(newResponse);
                    // Stored even when equal, so the next call compares against the newest cache
                    // entry.
                    mLastResponse = newResponse;

                    return isResponseDifferent;
                }
            }
        }

        // A slow listener exists but is not polling: refresh unconditionally without reading the
        // cache, so mLastResponse keeps its previous value.
        return true;
    }

    protected void doRefreshCard() {
        // Hides the card when shouldShowCard rejects it; the UI update below is still posted
        // afterwards.
        if (!shouldShowCard(this)) {
            toggleCard(false);
        }

        // Skips UI work when the fragment is not attached, since updateUI reads resources and the
        // main activity.
        if (isAdded()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUI();
                }
            });
        }
    }

    /**
     * Rebuilds the list from mLastResponse; does nothing until shouldRefreshCard has stored a
     * response.
     */
    private void updateUI() {
        if (mLastResponse == null) {
            return;
        }

       ArrayList<WaterValveItem> waterValveItems = mLastResponse.getWaterValvesList();
       ArrayList<WaterSensorItem> waterSensorItems = mLastResponse.getWaterSensorsList();
       ArrayList<SumpPumpItem> sumpPumpItems = mLastResponse.getSumpPumpsList();

       // Any of the three lists may be null and then counts as empty. Example: 2 valves, a null
       // sensor list and 0 pumps give totalItems 2, so the list is rebuilt with valve rows only.
       int totalItems = 0;

       if (waterValveItems != null) { totalItems += waterValveItems.size(); }
       if (waterSensorItems != null) { totalItems += waterSensorItems.size(); }
       if (sumpPumpItems != null) { totalItems += sumpPumpItems.size(); }

       // With nothing to show the card is hidden and the existing rows are left in place.
       if (totalItems == 0) {
           toggleCard(false);
       } else {
           // Clears the previous rows so repeated updates do not stack duplicates.
           mWaterList.removeAllViews();

           mInflater = LayoutInflater.from(getMainActivity());

           // Six buckets fix the display order: critical pumps, sensors tied to critical pumps,
           // possible-issue pumps, their sensors, normal pumps, then idle pumps.
           ArrayList<SumpPumpItem> criticalSumpPumpItems = new ArrayList<SumpPumpItem>();
           ArrayList<SumpPumpItem> possibleIssueSumpPumpItems = new ArrayList<SumpPumpItem>();
           ArrayList<SumpPumpItem> normalSumpPumpItems = new ArrayList<SumpPumpItem>();
           ArrayList<SumpPumpItem> idleSumpPumpItems = new ArrayList<SumpPumpItem>();
           ArrayList<WaterSensorItem> criticalSumpPumpWaterSensorItems = new ArrayList<WaterSensorItem>();
           ArrayList<WaterSensorItem> possibleIssueSumpPumpWaterSensorItems = new ArrayList<WaterSensorItem>();

           if (sumpPumpItems != null) {
               for (SumpPumpItem sumpPumpItem : sumpPumpItems) {
                   // Gives each pump its glyph and bucket by alert status; initSumpPumpRow later
                   // labels 115 normal operation, 116 possible issue, 117 critical issue off and
                   // 118 critical issue. A pump with any other status lands in no bucket and gets
                   // no row.
                   switch (sumpPumpItem.getAlertStatus()) {
                       case 115:
                           sumpPumpItem.setWaterGlyph((char)0xe6bc);
                           normalSumpPumpItems.add(sumpPumpItem);

                           break;
                       case 116:
                           sumpPumpItem.setWaterGlyph((char)0xe6e4);
                           possibleIssueSumpPumpItems.add(sumpPumpItem);

                           break;
                       case 117:
                           sumpPumpItem.setWaterGlyph((char)0xe6bb);
                           idleSumpPumpItems.add(sumpPumpItem);

                           break;
                       case 118:
                           sumpPumpItem.setWaterGlyph((char)0xe6e4);
                           criticalSumpPumpItems.add(sumpPumpItem);

                           break;
                   }
               }
           }

           if (waterSensorItems != null) {
               for (WaterSensorItem waterSensorItem : waterSensorItems) {
                   // Links the sensor to the first pump whose associated sensor device id equals
                   // the sensor's id; later matches are ignored.
                   SumpPumpItem associatedSumpPumpItem = null;

                   if (sumpPumpItems != null) {
                       for (SumpPumpItem sumpPumpItem : sumpPumpItems) {
                           if (waterSensorItem.getWaterId() == sumpPumpItem.getAssociatedWaterSensorDeviceId()) {
                               associatedSumpPumpItem = sumpPumpItem;

                               break;
                           }
                       }
                   }

                   // Only sensors with status 3 get a row. A linked pump with status 116 puts the
                   // sensor in the possible-issue group; any other pump status, or no linked pump,
                   // puts it in the critical group.
                   if (waterSensorItem.getWaterStatus() == 3) {
                       if (associatedSumpPumpItem != null) {
                           switch (associatedSumpPumpItem.getAlertStatus()) {
                               case 116:
                                   possibleIssueSumpPumpWaterSensorItems.add(waterSensorItem);

                                   break;
                               case 118:
                                   criticalSumpPumpWaterSensorItems.add(waterSensorItem);

                                   break;
                               default:
                                   criticalSumpPumpWaterSensorItems.add(waterSensorItem);

                                   break;
                           }
                       } else {
                           criticalSumpPumpWaterSensorItems.add(waterSensorItem);
                       }

                       waterSensorItem.setWaterGlyph((char)0xe6e4);
                   } else {
                       // Sensors with other statuses get the same glyph the placeholder row uses,
                       // but they are never added as rows themselves.
                       waterSensorItem.setWaterGlyph((char)0xe6c7);
                   }
               }
           }

           if (waterValveItems != null) {
               for (WaterValveItem waterValveItem : waterValveItems) {
                   // Sets the valve glyph for status 2 and 3; other statuses keep whatever glyph
                   // the item already carries. The glyph reaches the row when WaterValveViewItem
                   // is built below.
                   switch (waterValveItem.getWaterStatus()) {
                       case 2:
                           waterValveItem.setWaterGlyph((char)0xe6a2);

                           break;
                       case 3:
                           waterValveItem.setWaterGlyph((char)0xe6a1);

                           break;
                   }
               }
           }

           // Append order is on-screen order; each sensor group is colored with the matching pump
           // severity color.
           addSumpPumpItems(criticalSumpPumpItems);
           addActivatedWaterSensorItems(criticalSumpPumpWaterSensorItems, R.color.sump_pump_critical);
           addSumpPumpItems(possibleIssueSumpPumpItems);
           addActivatedWaterSensorItems(possibleIssueSumpPumpWaterSensorItems, R.color.sump_pump_possible_issue);
           addSumpPumpItems(normalSumpPumpItems);
           addSumpPumpItems(idleSumpPumpItems);
           // Adds one placeholder row when sensors exist but none is activated. Example: two
           // sensors both with status 1 give 0 + 0 < 1 and size 2 > 0, so the placeholder appears;
           // a null or empty sensor list adds nothing.
           if (criticalSumpPumpWaterSensorItems.size() + possibleIssueSumpPumpWaterSensorItems.size() < 1 && waterSensorItems != null && waterSensorItems.size() > 0) {
               addNoWaterSensorItems();
           }

           // Rebuilt after the pump and sensor rows, so valves always come last; each new wrapper
           // inflates its row and registers an animation under the valve id.
           mWaterValveViewItems.clear();
           if (waterValveItems != null) {
               for (WaterValveItem item : waterValveItems) {
                   mWaterValveViewItems.add(new WaterValveViewItem(item));
               }
           }
           if (mWaterValveViewItems.size() > 0) {
               addWaterValveItems(mWaterValveViewItems);
           }
       }
    }

    /**
     * Inflates one card_water_item row per pump, fills it through initSumpPumpRow and follows it
     * with a divider; null or empty input adds nothing.
     */
    private void addSumpPumpItems(ArrayList<SumpPumpItem> sumpPumpItems) {
        if (sumpPumpItems != null && sumpPumpItems.size() > 0) {
            for (SumpPumpItem sumpPumpItem : sumpPumpItems) {
                View row = mInflater.inflate(R.layout.card_water_item, mWaterList, false);

                initSumpPumpRow(row, sumpPumpItem);

                mWaterList.addView(row);
                mWaterList.addView(createDivider());
            }
        }
    }

    /**
     * Same row pattern for activated sensors; returnColor is a color resource id, resolved in
     * initWaterSensorRow.
     */
    private void addActivatedWaterSensorItems(ArrayList<WaterSensorItem> waterSensorItems, int returnColor) {
        if (waterSensorItems != null && waterSensorItems.size() > 0) {
            for (WaterSensorItem waterSensorItem : waterSensorItems) {
                View row = mInflater.inflate(R.layout.card_water_item, mWaterList, false);

                initWaterSensorRow(row, waterSensorItem.getWaterName(), waterSensorItem.getWaterGlyph(), returnColor);

                mWaterList.addView(row);
                mWaterList.addView(createDivider());
            }
        }
    }

    /**
     * Reuses the item layout as a placeholder: name and status are hidden, and the no-sensors text
     * is shown beside a glyph in the not-activated color.
     */
    private void addNoWaterSensorItems() {
        View row = mInflater.inflate(R.layout.card_water_item, mWaterList, false);

        TextView waterName = (TextView) row.findViewById(R.id.card_water_water_name);
        TextView waterGlyph = (TextView) row.findViewById(R.id.card_water_glyph);
        TextView waterStatus = (TextView) row.findViewById(R.id.card_water_water_status);
        TextView noSensors = (TextView) row.findViewById(R.id.card_water_no_sensors);

        setGlyph(waterGlyph, (char)0xe6c7);
        waterGlyph.setTextColor(getResources().getColor(R.color.water_sensor_not_activated));
        waterName.setVisibility(View.GONE);
        waterStatus.setVisibility(View.GONE);
        noSensors.setVisibility(View.VISIBLE);

        mWaterList.addView(row);
        mWaterList.addView(createDivider());
    }

    /**
     * Each wrapper's constructor already inflated and filled its row, so this only attaches the
     * rows with dividers.
     */
    private void addWaterValveItems(ArrayList<WaterValveViewItem> waterValveItems) {
        if (waterValveItems != null && waterValveItems.size() > 0) {
            for (WaterValveViewItem viewItem : waterValveItems) {
                View row = viewItem.getRow();

                mWaterList.addView(row);
                mWaterList.addView(createDivider());
            }
        }
    }

    /**
     * Only pumps from the four buckets reach here, so one case always matches and returnColor
     * holds a resolved color before it is applied to both glyph and status.
     */
    private void initSumpPumpRow(View row, SumpPumpItem sumpPumpItem) {
        TextView waterGlyph = (TextView) row.findViewById(R.id.card_water_glyph);
        TextView waterName = (TextView) row.findViewById(R.id.card_water_water_name);
        TextView waterStatus = (TextView) row.findViewById(R.id.card_water_water_status);

        int returnColor = R.color.card_text_color;

        setGlyph(waterGlyph, sumpPumpItem.getWaterGlyph());

        switch (sumpPumpItem.getAlertStatus()) {
            case 115:
                waterStatus.setText(getResources().getString(R.string.sump_pump_alert_normal_operation));

                returnColor = getResources().getColor(R.color.sump_pump_normal);
                break;
            case 116:
                waterStatus.setText(getResources().getString(R.string.sump_pump_alert_possible_issue));

                returnColor = getResources().getColor(R.color.sump_pump_possible_issue);
                break;
            case 117:
                waterStatus.setText(getResources().getString(R.string.sump_pump_alert_critical_issue_off));

                returnColor = getResources().getColor(R.color.sump_pump_idle);
                // Idle pumps get a smaller glyph at 20 with 3 dp of left padding, unlike the other
                // pump states.
                waterGlyph.setTextSize(20);
                waterGlyph.setPadding((int) ScreenUtils.dpToPixels(3), 0, 0, 0);
                break;
            case 118:
                waterStatus.setText(getResources().getString(R.string.sump_pump_alert_critical_issue));

                returnColor = getResources().getColor(R.color.sump_pump_critical);
                break;
        }

        waterName.setText(sumpPumpItem.getWaterName());
        waterGlyph.setTextColor(returnColor);
        waterStatus.setTextColor(returnColor);
    }

    /**
     * Unlike initSumpPumpRow, takes a color resource id and resolves it here; the status text is
     * always the active label, since only activated sensors get rows.
     */
    private void initWaterSensorRow(View row, String waterName, char waterGlyph, int returnColor) {
        TextView name = (TextView) row.findViewById(R.id.card_water_water_name);
        TextView glyph = (TextView) row.findViewById(R.id.card_water_glyph);
        TextView status = (TextView) row.findViewById(R.id.card_water_water_status);

        setGlyph(glyph, waterGlyph);
        glyph.setTextColor(getResources().getColor(returnColor));
        name.setText(waterName);
        status.setText(getResources().getString(R.string.water_sensor_status_active));
        status.setTextColor(getResources().getColor(returnColor));
    }

    @Override
    public int getCardTitleResource() {
        return R.string.menu_water;
    }

    @Override
    public Class getCardDataClass() {
        return GetWaterListResponse.class;
    }

    @Override
    public <T extends BaseResponse> boolean cardHasData(T response) {
        // True when any of the three lists has at least one entry; any other response type yields
        // false.
        if (response instanceof GetWaterListResponse) {
            GetWaterListResponse waterListResponse = (GetWaterListResponse) response;

            return waterListResponse.getSumpPumpsList().size() > 0
                    || waterListResponse.getWaterSensorsList().size() > 0
                    || waterListResponse.getWaterValvesList().size() > 0;
        } else {
            return false;
        }
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.card_water_fragment;
    }

    @Override
    public int getContainerId() {
        return 2113929229;
    }

    @Override
    public int getContainerParentId() {
        return R.id.dashboard_card_water;
    }

    @Override
    public int getCardTypeEnum() {
        return 10;
    }

    @Override
    public int getCardTitleResource(PermissionsManager permissionsManager) {
        return getCardTitleResource();
    }

    @Override
    protected AlarmFragment getFragmentToLaunch() {
        return new WaterFragment();
    }

    @Override
    protected String getSlowListenerKey() {
        // The polling listener class's canonical name serves as the key for this card's slow
        // listener.
        return GetWaterListWithPollingRequestListener.class.getCanonicalName();
    }

    @Override
    public void slowListenerFinished() {
        // Posts doRefreshCard to the UI thread; doRefreshCard in turn posts updateUI, so the
        // rebuild runs one posted step later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doRefreshCard();
            }
        });
    }

    @Override
    public PermissionsChecker getPermissionsChecker() {
        return new WaterPermissionsChecker();
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    /**
     * Wraps one valve with its inflated row and child views, so refreshView can redraw its text
     * and color while its pulse animation runs.
     */
    private class WaterValveViewItem {

        private WaterValveItem mmWaterValveItem;
        private View mmRow;
        private TextView mmWaterValveName;
        private TextView mmWaterValveStatus;
        private TextView mmWaterValveStatusGlyph;

        public WaterValveViewItem(WaterValveItem waterValveItem) {
            mmWaterValveItem = waterValveItem;
            mmRow = mInflater.inflate(R.layout.card_water_item, mWaterList, false);
            mmWaterValveName = (TextView) mmRow.findViewById(R.id.card_water_water_name);
            mmWaterValveStatusGlyph = (TextView) mmRow.findViewById(R.id.card_water_glyph);
            mmWaterValveStatus = (TextView) mmRow.findViewById(R.id.card_water_water_status);

            // Valve glyphs are enlarged to 30 and shifted 2 dp left, unlike pump and sensor
            // glyphs.
            mmWaterValveStatusGlyph.setTextSize(30);
            mmWaterValveStatusGlyph.setPadding((int) ScreenUtils.dpToPixels(-2), 0, 0, 0);

            // The glyph comes from the status chosen in updateUI, before any desired-state
            // override below.
            setGlyph(mmWaterValveStatusGlyph, waterValveItem.getWaterGlyph());

            ProgressPulseAnimation operation =
                    new ProgressPulseAnimation(mmWaterValveStatusGlyph, mmWaterValveStatus);

            // The animation is registered under the valve id whether or not it is started.
            registerAnimation(waterValveItem.getWaterId(), operation);

            // For a valve the slow listener is still changing, starts the pulse and replaces the
            // item's status with the listener's desired state, so refreshView shows the target
            // state while the glyph set above still reflects the earlier status.
            if (mSlowListener != null && mSlowListener.isPolling()
                    && mSlowListener.getIds().contains(waterValveItem.getWaterId())) {
                operation.start();
                waterValveItem.setWaterStatus(
                        mSlowListener.getDesiredState(waterValveItem.getWaterId())
                );
            }

            refreshView();
        }

        /**
         * Status 2 shows closed text and color and 3 shows open; any other status keeps the
         * default text color and leaves the status text as the layout set it.
         */
        public void refreshView() {
            int returnColor = getResources().getColor(R.color.card_text_color);

            switch(mmWaterValveItem.getWaterStatus()) {
                case 2:
                    mmWaterValveStatus.setText(getResources().getString(R.string.closed));

                    returnColor = getResources().getColor(R.color.water_valve_closed);

                    break;
                case 3:
                    mmWaterValveStatus.setText(getResources().getString(R.string.open));

                    returnColor = getResources().getColor(R.color.water_valve_open);

                    break;
            }

            mmWaterValveStatus.setTextColor(returnColor);
            mmWaterValveStatusGlyph.setTextColor(returnColor);

            mmWaterValveName.setText(mmWaterValveItem.getWaterName());
        }

        public View getRow() {
            return mmRow;
        }

    }

}
