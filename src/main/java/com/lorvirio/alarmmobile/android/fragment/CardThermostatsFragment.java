/*
 * Shows a dashboard card with one swipeable page per thermostat, plus an expandable footer that
 * lists remote temperature sensors grouped under the thermostat they are paired to.
 * shouldRefreshCard compares the cached GetThermostatsListResponse with the last one it kept. When
 * the response is new or has changed, doRefreshCard passes its lists to updateThermostats, which
 * rebuilds or refreshes the pager, and to updateRemoteTempSensors, which rebuilds the footer rows.
 * Each content page keeps its own working setpoints, which the arrow buttons change. A runnable
 * delayed by 2 seconds then sends one SetThermostatModeRequest, writes the new values back into
 * the cached response, starts polling and pulses the target-temperature views. The pages share
 * mThermostatItems, mLastResponse and mTemperaturePulseAnimations with the outer card, and onStart
 * and onStop register and clear the polling listener as a pair.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;
import com.lorvirio.alarmmobile.android.businessobject.TemperatureUnitEnum;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.ThermostatsPermissionsChecker;
import com.lorvirio.alarmmobile.android.util.BrandedDrawables;
import com.lorvirio.alarmmobile.android.util.ProgressPulseAnimation;
import com.lorvirio.alarmmobile.android.util.ThermostatsPollingManager;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.SetThermostatModeRequest;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.RemoteTemperatureSensorItem;
import com.lorvirio.alarmmobile.android.webservice.response.SetThermostatModeResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ThermostatItem;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Fragment for Thermostats dashboard card.
 */
public class CardThermostatsFragment extends AlarmCardFragment implements ReorderableCard, ThermostatsPollingManager.ThermostatsPollingManagerListener
{
    /**
     * Fine-level messages tag each path that hides the card with a "position" number, so a log
     * line shows which check hid it.
     */
    private static Logger log = Logger.getLogger(CardThermostatsFragment.class.getCanonicalName());
    /**
     * Footer container that updateRemoteTempSensors empties and refills;
     * measureHeightsForAnimations also waits on its height.
     */
    protected LinearLayout mFooterContentList;
    /**
     * Outer copy of the latest thermostat list, in pager order. refreshPage indexes it by page
     * position, so it must match the adapter's pages in size and order.
     */
    private ArrayList<ThermostatItem> mThermostatItems;

    /**
     * Pulse animations keyed by thermostat device id, one per device at most. updateAnimations
     * creates them and the setpoint runnable starts them.
     */
    private SparseArray<ProgressPulseAnimation> mTemperaturePulseAnimations;


    /** Cached response */
    private GetThermostatsListResponse mLastResponse;

    /**
     * Binds the pager and indicator views and starts with empty state. It wires page selection,
     * then shows the footer so it can be laid out and measured before it is hidden again.
     */
    @Override
    protected void init(View contentLayout)
    {
        // Looked up from mContainer rather than from contentLayout, because the footer list sits
        // in the card's container and not in the card content.
        mFooterContentList = (LinearLayout) mContainer.findViewById(R.id.footer_content_list);
        mViewPagerPage =  (ViewPager) contentLayout.findViewById(R.id.card_thermostats_pager);
        mPageIconLayout = (LinearLayout) contentLayout.findViewById(R.id.card_thermostats_page_indicator_layout);
        // Starting empty means the first updateThermostats call with, for example, 2 thermostats
        // sees 2 != 0 and builds a new adapter and page icons.
        mThermostatItems = new ArrayList<ThermostatItem>();
        mTemperaturePulseAnimations = new SparseArray<ProgressPulseAnimation>();

        // With null here, the next shouldRefreshCard treats whatever response is cached as the
        // first one and returns true.
        mLastResponse = null;

        mViewPagerPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected index is stored on the main activity so that updateThermostats can
                // restore it with setCurrentItem after the adapter is rebuilt.
                getMainActivity().setSelectedThermostat(position);

                // mPageIcons stays null until initializePageIcons has run, which happens only once
                // a non-empty thermostat list has arrived.
                if (mPageIcons != null)
                {
                    for (int i = 0; i < mPageIcons.length; i++)
                    {
                        // set current as orange and others as light gray
                        mPageIcons[i].setImageResource(position == i ? R.drawable.page_circle_orange : R.drawable.page_circle_gray);
                    }
                }

                // refresh the newly selected page
                ((ThermostatPagerAdapter)CardThermostatsFragment.this.mViewPagerPage.getAdapter()).refreshPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        /* show the footer */
        showFooterView();

        // Has to run after showFooterView: the footer must be laid out to report a non-zero
        // height.
        measureHeightsForAnimations();
    }

    /**
     * Registers a one-shot global layout listener. Passes where the footer list still has zero
     * height are ignored and the listener stays registered. On the first pass with a real height
     * it records the footer height used by the open animation, unregisters itself, hides the
     * footer and reopens it when the saved setting says it was open.
     */
    public void measureHeightsForAnimations()
    {
        mFooterContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (mFooterContentList.getHeight() > 0)
                {
                    // The check is on mFooterContentList, but the stored height is that of the
                    // whole mFooterContent, which is what the footer animation expands to.
                    mFooterHeight = mFooterContent.getHeight();
                    /* dont do again */
                    mFooterContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    /* hide again */
                    mFooterContent.setVisibility(View.GONE);

                    // Reads the open/closed flag that setFooterStatus stores for this card class.
                    if (getMainActivity().getFooterOpen(CardThermostatsFragment.class))
                    {
                        /* toggle open if setting saved */
                        openFooter();
                    }
                }
            }
        });
    }


    /**
     * When the footer starts opening, one thermostats update is requested so the sensor list can
     * be refreshed while the footer expands.
     */
    @Override
    public Animation.AnimationListener getAnimationOpenListener()
    {
        return new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                requestSingleThermostatsUpdate(false);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        };
    }


    @Override
    public boolean hasFooter()
    {
        return true;
    }

    @Override
    public boolean canOpenFooter()
    {
        return true;
    }

    @Override
    public int getFooterHeaderLayout()
    {
        return R.layout.card_thermostats_footer_header_layout;
    }

    @Override
    public int getFooterContentLayout()
    {
        return R.layout.card_thermostats_footer_content_layout;
    }

    /**
     * Stores the opposite of the animation's current expanded state: a footer that is expanded now
     * is saved as closed, and a collapsed one as open.
     */
    @Override
    public void setFooterStatus()
    {
        if (mFooterAnimation.isExpanded())
        {
            getMainActivity().setFooterOpen(CardThermostatsFragment.class, false);
        }
        else
        {
            getMainActivity().setFooterOpen(CardThermostatsFragment.class, true);
        }

    }

    @Override
    public void onStart()
    {
        // super.onStart runs first. The listener registered below is removed again in onStop, so
        // polling updates only reach this card while it is started.
        super.onStart();

        //Listen for more frequent polling request updates
        setThermostatsPollingManagerListener(this);
    }

    @Override
    public void onStop()
    {
        // Clearing the polling listener here balances the registration in onStart.
        super.onStop();

        //No longer listen for frequent polling updates
        clearThermostatsPollingManager();
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new ThermostatsPermissionsChecker();
    }


    @Override
    public boolean canRefresh()
    {
        return true;
    }


    /**
     * Compares the newly cached response with mLastResponse using equals. Every non-null path
     * stores the newest response, so later reads always see the latest data. The method returns
     * true for the first response or a changed one. With nothing cached it returns false and keeps
     * the previous mLastResponse.
     */
    @Override
    protected boolean shouldRefreshCard()
    {
        GetThermostatsListResponse newResponse = getCachedResponse(GetThermostatsListResponse.class);

        if (newResponse != null)
        {
            if (mLastResponse == null)
            {
                /* first response */
                mLastResponse = newResponse;
                return true;
            }
            else
            {
                if (mLastResponse.equals(newResponse))
                {
                    /* no change */
                    mLastResponse = newResponse;
                    return false;
                }
                else
                {
                    /* response has changed */
                    mLastResponse = newResponse;
                    return true;
                }
            }
        }

        /* no cached response */
        return false;
    }

    /**
     * Hiding the card does not end the method: the views below are still updated from
     * mLastResponse, so the pager and footer hold current data.
     */
    @Override
    protected void doRefreshCard()
    {

        if(!shouldShowCard(this))
        {
            log.fine("Hiding ThermostatsCard, position 1");
            toggleCard(false);
        }

        if (mLastResponse != null)
        {
            // The pager is updated before the footer. Both read the same thermostat list from the
            // kept response.
            updateThermostats(mLastResponse.getThermostatsList());
            updateRemoteTempSensors(mLastResponse.getThermostatsList(), mLastResponse.getRemoteTemperatureSensorsList());
        }

    }

    @Override
    public int getCardTitleResource()
    {
        return R.string.menu_thermostats;
    }

    @Override
    public Class getCardDataClass()
    {
        return GetThermostatsListResponse.class;
    }

    /**
     * True only for a GetThermostatsListResponse holding at least one thermostat. Any other
     * response type, or an empty list, counts as no data.
     */
    @Override
    public <T extends BaseResponse> boolean cardHasData(T response)
    {
        return response instanceof GetThermostatsListResponse && ((GetThermostatsListResponse) response).getThermostatsList().size() > 0;
    }

    @Override
    protected int getContentLayoutResource()
    {
        return R.layout.card_thermostats_fragment;
    }

    @Override
    public int getContainerId()
    {
        return 2113929226;
    }

    @Override
    public int getContainerParentId()
    {
        return R.id.dashboard_card_thermostats;
    }

    @Override
    public int getCardTypeEnum()
    {
        return 4;
    }

    /**
     * The permissions manager is not consulted; the title is the same as the no-argument version.
     */
    @Override
    public int getCardTitleResource(PermissionsManager permissionManager)
    {
        return getCardTitleResource();
    }


    @Override
    protected AlarmFragment getFragmentToLaunch()
    {
        return new ThermostatsFragment();
    }

    /**
     * Replaces the first thermostat in the cached list whose device id matches, then caches the
     * response again. When nothing is cached or no id matches, it does nothing. The setpoint
     * runnable calls it so the cached data shows the new setpoints right after a change is sent.
     */
    private void replaceThermostat(int thermostatId, ThermostatItem item)
    {
        GetThermostatsListResponse response = getCachedResponse(GetThermostatsListResponse.class);

        if (response != null)
        {
            for (int i = 0; i < response.getThermostatsList().size(); i++)
            {
                if (response.getThermostatsList().get(i).getDeviceId() == thermostatId)
                {
                    response.getThermostatsList().set(i, item);
                    cacheResponse(response);
                    return;
                }
            }

        }


    }

    /**
     * Copies the new list into mThermostatItems. When the count changes, for example from 2 to 3,
     * a new adapter and 3 page icons are built; with an equal count the existing pages are
     * refreshed in place. An empty list hides the card, and in every case the saved selected page
     * is restored at the end.
     */
    @Override
    public void updateThermostats(ArrayList<ThermostatItem> thermostats)
    {
        boolean totalPageCountChanged = thermostats.size() != mThermostatItems.size();

        // The same list instance is cleared and refilled, so refreshPage, which reads this field,
        // sees the new items without a new adapter.
        mThermostatItems.clear();

        for (ThermostatItem thermostat : thermostats)
        {
            mThermostatItems.add(thermostat);
        }


        if (mThermostatItems.size() > 0)
        {
            // Page kinds (setup or content) are chosen only when an adapter is built. With an
            // unchanged count, each existing page is refreshed with the thermostat at its index.
            if (totalPageCountChanged)
            {
                mViewPagerPage.setAdapter(new ThermostatPagerAdapter(mThermostatItems));
                initializePageIcons(mThermostatItems.size());
            }
            else
            {
                ((ThermostatPagerAdapter)mViewPagerPage.getAdapter()).refreshPages(mThermostatItems);
            }
        }
        else
        {
            log.fine("Hiding ThermostatsCard, position 2");
            toggleCard(false);
        }

        // Reapplies the index that onPageSelected saved, including after a rebuild that reset the
        // pager to page 0.
        mViewPagerPage.setCurrentItem(getMainActivity().getSelectedThermostat());

    }

    /**
     * Runs only while the fragment is active. The footer is built as: a divider, then for each
     * thermostat a header row, its paired sensors and a divider, then all unpaired sensors under a
     * single header. When there are no sensors, or read permission 1309 is missing, the footer is
     * hidden instead.
     */
    @Override
    public void updateRemoteTempSensors(ArrayList<ThermostatItem> thermostats, ArrayList<RemoteTemperatureSensorItem> rtsItems)
    {

        if(isActiveFragment())
        {
            /* Dont show unless there are paired or unpaired remote temp sensors */
            if (rtsItems != null && rtsItems.size() != 0 && hasReadPermission(1309))
            {
                mFooterContentList.removeAllViews();

                mFooterContentList.addView(createDivider());



                // Stays true while no unpaired sensor has been added. It also decides below
                // whether the trailing divider is removed.
                boolean needsUnpairedHeader = true;

                for (ThermostatItem thermostatItem : thermostats)
                {

                    mFooterContentList.addView(getThermostatRtsView(thermostatItem));

                    for (RemoteTemperatureSensorItem rtsItem : rtsItems)
                    {
                        // Sensors are matched to thermostats by device id. A sensor whose paired
                        // id is neither -1 nor any listed thermostat's id appears in neither
                        // group.
                        if (rtsItem.getPairedDeviceId() == thermostatItem.getDeviceId())
                        {
                            // A sensor counts as in use when its id is in the thermostat's
                            // selected sensor list. Its glyph is then drawn green by getRtsView.
                            boolean isSet = false;

                            // is the thermostat currently using the unit as the Average or the thermostat itself
                            if (thermostatItem.getSelectedRemoteTemperatureSensorIdsList().contains(rtsItem.getDeviceId()))
                            {
                                isSet = true;
                            }

                            mFooterContentList.addView(getRtsView(rtsItem, isSet));

                        }
                    }

                    mFooterContentList.addView(createDivider());
                }

                for (RemoteTemperatureSensorItem rtsItem : rtsItems)
                {
                    // A paired device id of -1 marks a sensor with no thermostat; these are
                    // gathered under the unpaired header.
                    if (rtsItem.getPairedDeviceId() == -1)
                    {
                        if (needsUnpairedHeader)
                        {
                            mFooterContentList.addView(getUnpairedRtsHeaderView());
                            needsUnpairedHeader = false;
                        }

                        mFooterContentList.addView(getRtsView(rtsItem, false));
                    }

                }

                // Example: one thermostat with one paired sensor and no unpaired ones gives
                // divider, header, sensor, divider. The last divider is removed, leaving three
                // rows.
                if (needsUnpairedHeader)
                {
                    // no unpaired RTS's were added, remove the trailing divider
                    mFooterContentList.removeViewAt(mFooterContentList.getChildCount() - 1);
                }
            }
            else
            {
                hideFooterView();
            }
        }
    }

    /**
     * Inflates one sensor row with attachToRoot false so the caller can add it. The temperature is
     * rounded to a whole number, and the not-applicable text is shown when the sensor has no real
     * value. An in-use sensor gets a green, fully opaque glyph; a paired sensor that is not in use
     * keeps the layout's colour.
     */
    public View getRtsView(RemoteTemperatureSensorItem rtsItem, boolean inUse)
    {
        LayoutInflater inflater = getMainActivity().getLayoutInflater();

        View rtsView = inflater.inflate(R.layout.thermostats_card_remote_temp_sensor_view_layout, mFooterContentList, false);

        TextView rtsGlyph = (TextView) rtsView.findViewById(R.id.rts_glyph);
        setGlyph(rtsGlyph, '\ue6d8');

        TextView rtdDesciption = (TextView) rtsView.findViewById(R.id.rts_name);
        rtdDesciption.setText(rtsItem.getDescription());

        TextView rtsTemp = (TextView) rtsView.findViewById(R.id.rts_temp);

        if (rtsItem.hasRealValue())
        {
            // Math.round on a double yields a long, cast to int here. For example, 71.6 shows as
            // 72 followed by the degrees string.
            rtsTemp.setText(((int) Math.round(rtsItem.getCurrentTempConverted())) + getString(R.string.degrees));
        }
        else
        {
            rtsTemp.setText(R.string.not_applicable);
        }


        if (inUse)
        {
            rtsGlyph.setTextColor(getResources().getColor(R.color.button_green));
            rtsGlyph.setAlpha(1f);
        }

        // Checked after the in-use branch, so an unpaired sensor ends at half alpha whatever inUse
        // was.
        if (!rtsItem.isPaired())
        {
            rtsGlyph.setAlpha(0.5f);
        }

        return rtsView;
    }

    /**
     * Header row for one thermostat in the footer, showing its name and its current temperature
     * rounded to a whole number (for example 69.5 becomes 70).
     */
    public View getThermostatRtsView(ThermostatItem thermostat)
    {
        LayoutInflater inflater = getMainActivity().getLayoutInflater();

        View header = inflater.inflate(R.layout.thermostats_card_temp_sensor_thermsotat_view_layout, mFooterContentList, false);

        TextView headerDesciption = (TextView) header.findViewById(R.id.thermostat_name);
        headerDesciption.setText(thermostat.getThermostatName());

        TextView headerTemp = (TextView) header.findViewById(R.id.thermostat_temp);
        headerTemp.setText(((int) Math.round(thermostat.getCurrentTemperature())) + getString(R.string.degrees));

        return header;
    }


    /**
     * Reuses the thermostat header layout with the unpaired-sensors title. The temperature field
     * is hidden because the group has no single reading.
     */
    public View getUnpairedRtsHeaderView()
    {
        LayoutInflater inflater = getMainActivity().getLayoutInflater();

        View header = inflater.inflate(R.layout.thermostats_card_temp_sensor_thermsotat_view_layout, mFooterContentList, false);

        TextView headerDesciption = (TextView) header.findViewById(R.id.thermostat_name);
        headerDesciption.setText(R.string.unpaired_remote_temp_sensors);

        TextView headerTemp = (TextView) header.findViewById(R.id.thermostat_temp);
        headerTemp.setVisibility(View.GONE);

        return header;
    }

    /**
     * getPage must return the same View object on every call, because the adapter's
     * isViewFromObject compares by identity. refresh rebinds the page to new thermostat data.
     */
    public interface ThermostatPagerPage
    {
        View getPage();

        void refresh(ThermostatItem selectedThermostat);
    }

    /**
     * Pager adapter with one page per thermostat.
     */
    private class ThermostatPagerAdapter extends PagerAdapter
    {
        /**
         * One page per thermostat, in the list order given to the constructor. Pages and their
         * views are built once and reused.
         */
        private ArrayList<ThermostatPagerPage> mmPages;

        public ThermostatPagerAdapter(ArrayList<ThermostatItem> thermostats)
        {
            mmPages = new ArrayList<ThermostatPagerPage>();
            for (ThermostatItem thermostat : thermostats)
            {
                // A setup page is used only when the thermostat needs setup and write permission
                // 1351 is held. Without that permission, a thermostat needing setup still gets a
                // content page.
                if (thermostat.getNeedsSetup() && hasWritePermission(1351))
                {
                    mmPages.add(new ThermostatSetupPagerPage(thermostat));
                }
                else
                {
                    mmPages.add(new ThermostatContentPagerPage(thermostat));
                }
            }
        }

        @Override
        public int getCount()
        {
            return mmPages.size();
        }

        /**
         * POSITION_NONE tells ViewPager that every page object has moved whenever the data set is
         * reported changed, so each page is removed and instantiated again.
         */
        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj)
        {
            // Identity comparison between the pager's child view and the page object returned by
            // instantiateItem.
            return view == ((ThermostatPagerPage) obj).getPage();
        }

        /**
         * Adds the page's prebuilt view at child index 0 and returns the page itself as the key
         * object for this position.
         */
        @Override
        public Object instantiateItem(ViewGroup collection, int position)
        {
            ThermostatPagerPage page = mmPages.get(position);
            collection.addView(page.getPage(), 0);

            return page;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view)
        {

            // Only the view is detached. The page stays in mmPages, so instantiateItem can add the
            // same view again later.
            collection.removeView(((ThermostatPagerPage) view).getPage());
        }


        /**
         * Pairs pages and thermostats by index, which needs at least as many thermostats as pages.
         * updateThermostats calls it only when the counts are equal.
         */
        public void refreshPages(ArrayList<ThermostatItem> thermostats)
        {
            for (int i = 0; i < mmPages.size(); i++)
            {
                mmPages.get(i).refresh(thermostats.get(i));
            }
        }

        /**
         * Reads the outer mThermostatItems at the same index, so that list has to be kept aligned
         * with the pages.
         */
        public void refreshPage(int page)
        {
            mmPages.get(page).refresh(mThermostatItems.get(page));
        }
    }


    /**
     * Thermostat pager content page
     */
    private class ThermostatContentPagerPage implements ThermostatPagerPage
    {
        /**
         * The thermostat shown on this page. It is null until the first refresh, and
         * updateAnimations reads it before it is replaced to find the previous device's animation.
         */
        private ThermostatItem mmItem;
        /**
         * Working setpoints that the arrow buttons change. In modes 1 and 2 only the upper bound
         * is used, holding the heat or the cool setpoint; mode 3 uses both.
         */
        private int mmUpperBound;
        private int mmLowerBound;
        private View mmPage;
        private TextView mmThermostatName;
        private TextView mmModeGlyph;
        private TextView mmScheduleGlyph;
        private TextView mmFanGlyph;
        private TextView mmMultiSensorIndicator;
        private TextView mmTargetTempLowerBoundUpButton;
        private TextView mmTargetTempLowerBoundDownButton;
        private TextView mmTargetTempLowerBoundValue;
        private TextView mmTargetTempUpperBoundValue;
        private TextView mmTargetTempLowerBoundGlyph;
        private TextView mmTargetTempUpperBoundGlyph;
        private TextView mmTargetTempUpperBoundUpButton;
        private TextView mmTargetTempUpperBoundDownButton;
        private TextView mmTargetTempHyphen;
        private ImageView mmModeImage;
        /**
         * The limits below are copied from the item's valid heat and cool ranges in
         * updateSetpoints and used by the click guards and updateArrows.
         */
        private int mmMaxLowerBound;
        private int mmMaxUpperBound;

        private int mmMinLowerBound;

        private int mmMinUpperBound;

        /**
         * Unit glyph taken from the item's temperature units in updateSetpoints; it is 0 until the
         * first refresh.
         */
        private char mmUnitGlyph;

        /**
         * Used to debounce arrow taps. Each tap cancels the pending runnable and posts it again 2
         * seconds later.
         */
        private Handler mmTempCommandHandler;

        /**
         * Sends the setpoint change once taps have stopped for 2 seconds.
         */
        private Runnable mmTempCommandRunnable;


        /**
         * Request listener that tracks the single thermostat id whose change was sent.
         */
        private class SetThermostatModeRequestListener extends BaseMainActivityTokenRequestListener<SetThermostatModeResponse>
        {
            private ArrayList<Integer> mmPollingThermostats;

            public SetThermostatModeRequestListener(SetThermostatModeRequest request, int thermostatId)
            {
                super(CardThermostatsFragment.this.getApplicationInstance(), CardThermostatsFragment.this.getMainActivity(), request);
                mmPollingThermostats = new ArrayList<Integer>();
                mmPollingThermostats.add(thermostatId);
            }

            @Override
            protected void notifyTokenValid(SetThermostatModeResponse response)
            {
                // Once a valid response arrives, polling starts for just this thermostat, so its
                // new state is fetched.
                startThermostatsPolling(false, true, mmPollingThermostats);
            }

            @Override
            protected void doRequestFinished()
            {

            }
        }

        /**
         * Builds the send runnable and inflates and binds the page views. It wires controls
         * according to write permission 16, then calls refresh so all fields are filled from the
         * thermostat.
         */
        public ThermostatContentPagerPage(ThermostatItem thermostat)
        {
            mmUnitGlyph = 0;

            mmTempCommandHandler = new Handler();

            // Compares the working bounds with the item's setpoints for the current mode. Only on
            // a difference does it build a request, write the new values into mmItem, update the
            // cached response, queue the request, show progress and start this device's pulse.
            // Example: in mode 1 at 68, three up taps within 2 seconds send one request for 71.
            mmTempCommandRunnable = new Runnable()
            {
                @Override
                public void run()
                {

                    // If the fragment is no longer active when the delay ends, nothing is sent and
                    // the item keeps its old setpoints.
                    if (isActiveFragment())
                    {
                        SetThermostatModeRequest request = null;

                        switch (mmItem.getTemperatureMode())
                        {
                            case 1:
                                // The int bound is widened to double for the comparison, so 68 and
                                // 68.0 count as equal and no request is sent.
                                if (mmUpperBound != mmItem.getHeaterSetBack())
                                {
                                    request = new SetThermostatModeRequest(getSelectedCustomerId(), mmItem.getDeviceId(), mmItem.getTemperatureMode(), mmItem.getProgrammingMode(), mmUpperBound);
                                    mmItem.setHeaterSetBack(mmUpperBound);
                                }
                                break;
                            case 2:
                                if (mmUpperBound != mmItem.getAcSetBack())
                                {
                                    request = new SetThermostatModeRequest(getSelectedCustomerId(), mmItem.getDeviceId(), mmItem.getTemperatureMode(), mmItem.getProgrammingMode(), mmUpperBound);
                                    mmItem.setAcSetBack(mmUpperBound);
                                }
                                break;

                            case 3:
                                if (mmLowerBound != mmItem.getHeaterSetBack() || mmUpperBound != mmItem.getAcSetBack())
                                {
                                    // Mode 3 sends both values, upper bound then lower bound in
                                    // the constructor's argument order, and updates both setpoints
                                    // on the item.
                                    request = new SetThermostatModeRequest(getSelectedCustomerId(), mmItem.getDeviceId(), mmItem.getTemperatureMode(), mmItem.getProgrammingMode(), mmUpperBound, mmLowerBound);
                                    mmItem.setHeaterSetBack(mmLowerBound);
                                    mmItem.setAcSetBack(mmUpperBound);
                                }
                            default:
                                break;
                        }

                        if (request != null)
                        {
                            // The cached list now holds this page's item object with the new
                            // setpoints.
                            replaceThermostat(mmItem.getDeviceId(), mmItem);
                            request.setListener(new SetThermostatModeRequestListener(request, mmItem.getDeviceId()));
                            getApplicationInstance().getRequestProcessor().queueRequest(request);

                            showProgressIndicator(false);

                            // When no animation is registered under this device id, the request is
                            // still sent but nothing pulses.
                            ProgressPulseAnimation pa = mTemperaturePulseAnimations.get(mmItem.getDeviceId());

                            if (pa != null)
                            {
                                pa.start();
                            }

                        }

                    }

                }
            };


            // Inflated without attaching. The ViewPager adds the view itself in instantiateItem.
            mmPage = LayoutInflater.from(getMainActivity()).inflate(R.layout.card_thermostats_content_page, mViewPagerPage, false);
            mmThermostatName = (TextView) mmPage.findViewById(R.id.card_thermostat_page_thermostat_name);
            mmMultiSensorIndicator = (TextView) mmPage.findViewById(R.id.card_thermostat_page_multi_sensor_indicator);
            mmModeGlyph = (TextView) mmPage.findViewById(R.id.card_thermostat_page_mode_glyph);
            mmModeImage = (ImageView) mmPage.findViewById(R.id.card_thermostat_page_mode_image);
            mmScheduleGlyph = (TextView) mmPage.findViewById(R.id.card_thermostat_page_schedules_glyph);
            mmFanGlyph = (TextView) mmPage.findViewById(R.id.card_thermostat_page_fan_glyph);
            mmTargetTempLowerBoundUpButton = (TextView) mmPage.findViewById(R.id.card_thermostat_page_lower_bound_up_button);
            mmTargetTempLowerBoundDownButton = (TextView) mmPage.findViewById(R.id.card_thermostat_page_lower_bound_down_button);
            mmTargetTempLowerBoundValue = (TextView) mmPage.findViewById(R.id.card_thermostat_page_lower_bound_value);
            mmTargetTempLowerBoundGlyph = (TextView) mmPage.findViewById(R.id.card_thermostat_page_lower_bound_glyph);
            mmTargetTempHyphen = (TextView) mmPage.findViewById(R.id.card_thermostat_page_hyphen);
            mmTargetTempUpperBoundValue = (TextView) mmPage.findViewById(R.id.card_thermostat_page_upper_bound_value);
            mmTargetTempUpperBoundGlyph = (TextView) mmPage.findViewById(R.id.card_thermostat_page_upper_bound_glyph);
            mmTargetTempUpperBoundUpButton = (TextView) mmPage.findViewById(R.id.card_thermostat_page_upper_bound_up_button);
            mmTargetTempUpperBoundDownButton = (TextView) mmPage.findViewById(R.id.card_thermostat_page_upper_bound_down_button);

            setGlyph(mmTargetTempLowerBoundUpButton, '\ue65b');
            setGlyph(mmTargetTempLowerBoundDownButton, '\ue65c');

            setGlyph(mmTargetTempUpperBoundUpButton, '\ue65b');
            setGlyph(mmTargetTempUpperBoundDownButton, '\ue65c');

            // With write permission 16, every control gets fade feedback and a click handler.
            // Without it, only the arrow colours change and no listeners are set, so taps on the
            // page do nothing.
            if (hasWritePermission(16))
            {

                setButtonFade(mmTargetTempLowerBoundUpButton);
                setButtonFade(mmTargetTempLowerBoundDownButton);
                setButtonFade(mmTargetTempUpperBoundUpButton);
                setButtonFade(mmTargetTempUpperBoundDownButton);
                setButtonFade(mmModeGlyph);
                setButtonFade(mmScheduleGlyph);
                setButtonFade(mmFanGlyph);
                setButtonFade(mmModeImage);


                // The same five target-temperature views are passed as a group to setButtonFade
                // for each of them.
                TextView[] buttonsToFade = {mmTargetTempUpperBoundValue, mmTargetTempUpperBoundGlyph, mmTargetTempLowerBoundValue, mmTargetTempLowerBoundGlyph, mmTargetTempHyphen};

                setButtonFade(mmTargetTempUpperBoundValue, buttonsToFade);
                setButtonFade(mmTargetTempUpperBoundGlyph, buttonsToFade);
                setButtonFade(mmTargetTempLowerBoundValue, buttonsToFade);
                setButtonFade(mmTargetTempLowerBoundGlyph, buttonsToFade);
                setButtonFade(mmTargetTempHyphen, buttonsToFade);

                //Launch the detailed view of thermostats
                View.OnClickListener launchFragmentListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        startNewFragment(new ThermostatsFragment(), true);
                    }
                };

                // Every control except the four arrows opens the detailed thermostats screen.
                mmModeGlyph.setOnClickListener(launchFragmentListener);
                mmModeImage.setOnClickListener(launchFragmentListener);
                mmFanGlyph.setOnClickListener(launchFragmentListener);
                mmScheduleGlyph.setOnClickListener(launchFragmentListener);
                mmTargetTempUpperBoundValue.setOnClickListener(launchFragmentListener);
                mmTargetTempLowerBoundValue.setOnClickListener(launchFragmentListener);
                mmTargetTempHyphen.setOnClickListener(launchFragmentListener);
                mmTargetTempLowerBoundGlyph.setOnClickListener(launchFragmentListener);
                mmTargetTempUpperBoundGlyph.setOnClickListener(launchFragmentListener);

                // Raises the lower bound only while it is below its maximum and more than 3 below
                // the upper bound. Example: with upper 75, lower 71 rises to 72, and the next tap
                // speaks the limit message because 72 < 72 is false.
                mmTargetTempLowerBoundUpButton.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // keep the lower bound at least 3 degrees below the upper bound
                        if (mmLowerBound < mmMaxLowerBound && mmLowerBound < mmUpperBound - 3)
                        {
                            mmLowerBound++;
                            String lowerBoundTemp = Integer.toString(mmLowerBound);
                            mmTargetTempLowerBoundValue.setText(lowerBoundTemp);
                            speak(lowerBoundTemp);
                        }
                        else
                        {
                            speak(getString(R.string.limit_reached));
                        }

                        updateArrows();

                        // Every tap, even one at a limit, restarts the 2-second timer. Only the
                        // last tap in a burst leads to a send.
                        mmTempCommandHandler.removeCallbacks(mmTempCommandRunnable);
                        mmTempCommandHandler.postDelayed(mmTempCommandRunnable, 2000);
                    }
                });

                mmTargetTempLowerBoundDownButton.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Lowering the lower bound checks only its minimum; lowering it cannot
                        // break the 3-degree gap.
                        if (mmLowerBound > mmMinLowerBound)
                        {
                            mmLowerBound--;
                            String lowerBoundTemp = Integer.toString(mmLowerBound);
                            mmTargetTempLowerBoundValue.setText(lowerBoundTemp);
                            speak(lowerBoundTemp);
                        }
                        else
                        {
                            speak(getString(R.string.limit_reached));
                        }

                        updateArrows();

                        mmTempCommandHandler.removeCallbacks(mmTempCommandRunnable);
                        mmTempCommandHandler.postDelayed(mmTempCommandRunnable, 2000);
                    }
                });

                mmTargetTempUpperBoundUpButton.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Raising the upper bound checks only its maximum; raising it only widens
                        // the gap.
                        if (mmUpperBound < mmMaxUpperBound)
                        {
                            mmUpperBound++;
                            String upperBoundTemp = Integer.toString(mmUpperBound);
                            mmTargetTempUpperBoundValue.setText(upperBoundTemp);
                            speak(upperBoundTemp);
                        }
                        else
                        {
                            speak(getString(R.string.limit_reached));
                        }

                        updateArrows();

                        mmTempCommandHandler.removeCallbacks(mmTempCommandRunnable);
                        mmTempCommandHandler.postDelayed(mmTempCommandRunnable, 2000);
                    }
                });

                mmTargetTempUpperBoundDownButton.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // keep the upper bound at least 3 degrees above the lower bound
                        if (mmUpperBound > mmMinUpperBound && (mmItem.getTemperatureMode() != 3 || mmUpperBound > mmLowerBound + 3))
                        {
                            // Example in mode 3: lower 70 and upper 74 allow one step to 73, after
                            // which 73 > 73 is false. In other modes only the minimum applies.
                            mmUpperBound--;
                            String upperBoundTemp = Integer.toString(mmUpperBound);
                            mmTargetTempUpperBoundValue.setText(upperBoundTemp);
                            speak(upperBoundTemp);
                        }
                        else
                        {
                            speak(getString(R.string.limit_reached));
                        }

                        updateArrows();


                        mmTempCommandHandler.removeCallbacks(mmTempCommandRunnable);
                        mmTempCommandHandler.postDelayed(mmTempCommandRunnable, 2000);

                    }

                });
            }
            else
            {

                // Read-only arrows are tinted with this colour so they look inactive.
                int readOnlyColor = getResources().getColor(R.color.thermostat_auto_50);

                mmTargetTempLowerBoundUpButton.setTextColor(readOnlyColor);
                mmTargetTempLowerBoundDownButton.setTextColor(readOnlyColor);
                mmTargetTempUpperBoundUpButton.setTextColor(readOnlyColor);
                mmTargetTempUpperBoundDownButton.setTextColor(readOnlyColor);
            }


            // Runs last, because refresh writes into every view bound above.
            refresh(thermostat);

        }

        @Override
        public View getPage()
        {
            return mmPage;
        }

        /**
         * updateAnimations runs before mmItem is replaced because it needs the previous item's
         * device id. updateSetpoints runs before updateArrows because the arrow states compare
         * against the bounds it sets.
         */
        @Override
        public void refresh(ThermostatItem item)
        {

            updateAnimations(item);

            mmItem = item;

            updateSetpoints();
            updateRemoteTemperatureSensors();
            updateTargetTemp();
            updateThermostatMode();
            updateScheduleMode();
            updateFanMode();
            updateArrows();

        }

        /**
         * Stops and removes the pulse of the previously shown item, passing true to stop when the
         * new item is not being polled. It then always registers a fresh animation over the five
         * target-temperature views for the new item, and starts it at once if polling for that
         * device is in progress.
         */
        private void updateAnimations(ThermostatItem item)
        {

            boolean performingPolling = isPerformingThermostatPolling(item.getDeviceId());

            if (mmItem != null)
            {
                //remove the animation of the previously shown thermostat
                ProgressPulseAnimation oldPulse = mTemperaturePulseAnimations.get(mmItem.getDeviceId());

                if (oldPulse != null)
                {
                    oldPulse.stop(!performingPolling);
                    mTemperaturePulseAnimations.delete(mmItem.getDeviceId());
                }
            }

            mTemperaturePulseAnimations.put(item.getDeviceId(), new ProgressPulseAnimation(new View[]{mmTargetTempLowerBoundValue, mmTargetTempLowerBoundGlyph, mmTargetTempUpperBoundValue, mmTargetTempUpperBoundGlyph, mmTargetTempHyphen}));

            if (performingPolling)
            {
                log.fine("Polling in progress for deviceid=" + item.getDeviceId() + ", starting animation");

                mTemperaturePulseAnimations.get(item.getDeviceId()).start();
            }

        }

        /**
         * Copies setpoints and valid ranges for the current mode, rounding with Math.round, so
         * 68.5 becomes 69. In modes other than 1 to 3 the bounds and limits keep their earlier
         * values, and in modes 1 and 2 the lower bound fields are left as they were.
         */
        public void updateSetpoints()
        {
            mmUnitGlyph = TemperatureUnitEnum.getTemperatureUnitGlyph(mmItem.getTempUnits());

            switch (mmItem.getTemperatureMode())
            {
                case 1:
                    mmUpperBound = (int) Math.round(mmItem.getHeaterSetBack());
                    mmMinUpperBound = mmItem.getMinValidHeatTemp();
                    mmMaxUpperBound = mmItem.getMaxValidHeatTemp();
                    break;
                case 2:
                    mmUpperBound = (int) Math.round(mmItem.getAcSetBack());
                    mmMinUpperBound = mmItem.getMinValidCoolTemp();
                    mmMaxUpperBound = mmItem.getMaxValidCoolTemp();
                    break;
                case 3:
                    mmLowerBound = (int) Math.round(mmItem.getHeaterSetBack());
                    mmMinLowerBound = mmItem.getMinValidHeatTemp();
                    mmMaxLowerBound = mmItem.getMaxValidHeatTemp();
                    mmUpperBound = (int) Math.round(mmItem.getAcSetBack());
                    mmMinUpperBound = mmItem.getMinValidCoolTemp();
                    mmMaxUpperBound = mmItem.getMaxValidCoolTemp();
                    break;
            }
        }

        public void updateRemoteTemperatureSensors()
        {
            ArrayList<Integer> rtsIds = mmItem.getSelectedRemoteTemperatureSensorIdsList();
            // More than one selected sensor turns on the multi-sensor indicator below, when
            // pairing is supported.
            boolean multiSensor = rtsIds.size() > 1;

            // The label is taken from a sensor only when at least one is selected and the
            // thermostat supports sensor pairing.
            boolean pairedRts = rtsIds.size() > 0 && mmItem.supportsRemoteTempSensorPairing();

            if (pairedRts == true)
            {
                // When the thermostat is itself one of the selected sensors, its own name is
                // shown. Otherwise the description of the first selected sensor is shown, or the
                // thermostat's own name when that sensor is not in the cached list.
                if (rtsIds.contains(mmItem.getDeviceId()))
                {
                    mmThermostatName.setText(mmItem.getThermostatName());
                }
                else
                {
                    RemoteTemperatureSensorItem rtsItem = getRtsItemById(rtsIds.get(0));
                    mmThermostatName.setText(rtsItem != null ? rtsItem.getDescription() : mmItem.getThermostatName());
                }
            }
            else
            {
                mmThermostatName.setText(mmItem.getThermostatName());
            }

            if (multiSensor && mmItem.supportsRemoteTempSensorPairing())
            {
                mmMultiSensorIndicator.setVisibility(View.VISIBLE);
                // The count shown excludes the sensor already named on the page: with 3 selected
                // sensors, 2 is passed to the format string.
                mmMultiSensorIndicator.setText(getResources().getString(R.string.multi_sensor_indicator, rtsIds.size() - 1));
            }
            else
            {
                mmMultiSensorIndicator.setVisibility(View.GONE);
            }

        }

        /**
         * Linear search by device id in the sensor list of the last kept response; returns null
         * when no sensor matches.
         */
        private RemoteTemperatureSensorItem getRtsItemById(int id)
        {
            ArrayList<RemoteTemperatureSensorItem> rtsItems = mLastResponse.getRemoteTemperatureSensorsList();

            for (RemoteTemperatureSensorItem rtsItem : rtsItems)
            {
                if (rtsItem.getDeviceId() == id)
                {
                    return rtsItem;
                }
            }

            return null;

        }

        /**
         * Fan modes 0 and 6 each get their own glyph and description. Any other value gets the
         * third glyph. Thermostats without fan support have the fan glyph hidden.
         */
        public void updateFanMode()
        {
            if (mmItem.getSupportsFanMode())
            {
                if (mmItem.getCurrentFanMode() == 0)
                {
                    setGlyph(mmFanGlyph, '\ue6c8');
                    mmFanGlyph.setContentDescription(getString(R.string.fan_auto_description));
                    mmFanGlyph.setAlpha(1f);
                }
                else if (mmItem.getCurrentFanMode() == 6)
                {
                    setGlyph(mmFanGlyph, '\ue68a');
                    mmFanGlyph.setContentDescription(getString(R.string.fan_circulate_description));
                    mmFanGlyph.setAlpha(1f);
                }
                else
                {
                    setGlyph(mmFanGlyph, '\ue68c');
                    mmFanGlyph.setContentDescription(getString(R.string.fan_on_description));
                    mmFanGlyph.setAlpha(1f);
                }
            }
            else
            {
                mmFanGlyph.setVisibility(View.GONE);
            }
        }

        /**
         * Programming mode 2 gets its own glyph and colour. Every other mode shares the second
         * glyph, coloured and described one way for 0 and another for the rest. refresh runs
         * updateThermostatMode after this, and that sets the schedule glyph's visibility again.
         */
        public void updateScheduleMode()
        {
            if (mmItem.getProgrammingMode() == 2)
            {
                setGlyph(mmScheduleGlyph, '\ue6b7');
                mmScheduleGlyph.setTextColor(getResources().getColor(R.color.smart_schedule));
                mmScheduleGlyph.setContentDescription(getString(R.string.thermostats_schedules_on_smart));
            }
            else
            {
                setGlyph(mmScheduleGlyph, '\ue6b6');
                mmScheduleGlyph.setTextColor(getResources().getColor(R.color.open_sensor_glyph));
                mmScheduleGlyph.setContentDescription(getString(R.string.thermostats_schedules_on));

                if (mmItem.getProgrammingMode() == 0)
                {
                    mmScheduleGlyph.setTextColor(getResources().getColor(R.color.closed_sensor_glyph));
                    mmScheduleGlyph.setContentDescription(getString(R.string.thermostats_schedules_off));
                }
            }


            if (mmItem.getSupportsSchedules() && mmItem.getTemperatureMode() != 0)
            {
                mmScheduleGlyph.setVisibility(View.VISIBLE);
            }
            else
            {
                mmScheduleGlyph.setVisibility(View.GONE);
            }
        }

        /**
         * Resets to the single-value layout and then fills it by mode from the item's own
         * setpoints, not from the working bounds. Mode 3 adds the lower value, glyph and hyphen.
         * Any other mode, including 0, shows the off text in gray with arrows and unit hidden.
         */
        public void updateTargetTemp()
        {


            int heaterSetBack = (int) Math.round(mmItem.getHeaterSetBack());
            int acSetBack = (int) Math.round(mmItem.getAcSetBack());

            mmTargetTempLowerBoundUpButton.setVisibility(View.GONE);
            mmTargetTempLowerBoundDownButton.setVisibility(View.GONE);
            mmTargetTempLowerBoundValue.setVisibility(View.GONE);
            mmTargetTempLowerBoundGlyph.setVisibility(View.GONE);
            mmTargetTempHyphen.setVisibility(View.GONE);
            mmTargetTempUpperBoundValue.setVisibility(View.VISIBLE);
            mmTargetTempUpperBoundGlyph.setVisibility(View.VISIBLE);
            mmTargetTempUpperBoundUpButton.setVisibility(View.VISIBLE);
            mmTargetTempUpperBoundDownButton.setVisibility(View.VISIBLE);

            switch (mmItem.getTemperatureMode())
            {
                // Listed first, but a switch still matches cases 1 to 3 before falling back here.
                default:
                    int disabledGray = getResources().getColor(R.color.button_gray);
                    mmTargetTempUpperBoundValue.setText(R.string.off);
                    mmTargetTempUpperBoundValue.setTextColor(disabledGray);
                    mmTargetTempUpperBoundGlyph.setVisibility(View.GONE);
                    mmTargetTempUpperBoundUpButton.setVisibility(View.GONE);
                    mmTargetTempUpperBoundDownButton.setVisibility(View.GONE);
                    break;
                case 1:
                    int heatRed = getResources().getColor(R.color.thermostat_heat);
                    mmTargetTempUpperBoundValue.setText(String.valueOf(heaterSetBack));
                    mmTargetTempUpperBoundValue.setTextColor(heatRed);
                    setGlyph(mmTargetTempUpperBoundGlyph, mmUnitGlyph);
                    mmTargetTempUpperBoundGlyph.setTextColor(heatRed);

                    mmTargetTempUpperBoundUpButton.setContentDescription(getString(R.string.increase_heating_temp));
                    mmTargetTempUpperBoundDownButton.setContentDescription(getString(R.string.decrease_heating_temp));
                    break;
                case 2:
                    int coolBlue = getResources().getColor(R.color.thermostat_cool);
                    mmTargetTempUpperBoundValue.setText(String.valueOf(acSetBack));
                    mmTargetTempUpperBoundValue.setTextColor(coolBlue);
                    setGlyph(mmTargetTempUpperBoundGlyph, mmUnitGlyph);
                    mmTargetTempUpperBoundGlyph.setTextColor(coolBlue);

                    mmTargetTempUpperBoundUpButton.setContentDescription(getString(R.string.increase_cooling_temp));
                    mmTargetTempUpperBoundDownButton.setContentDescription(getString(R.string.decrease_cooling_temp));
                    break;
                case 3:
                    int autoGreen = getResources().getColor(R.color.thermostat_auto);
                    mmTargetTempLowerBoundUpButton.setVisibility(View.VISIBLE);
                    mmTargetTempLowerBoundDownButton.setVisibility(View.VISIBLE);
                    mmTargetTempLowerBoundValue.setText(String.valueOf(heaterSetBack));
                    mmTargetTempLowerBoundValue.setTextColor(autoGreen);
                    mmTargetTempLowerBoundValue.setVisibility(View.VISIBLE);
                    setGlyph(mmTargetTempLowerBoundGlyph, mmUnitGlyph);
                    mmTargetTempLowerBoundGlyph.setTextColor(autoGreen);
                    mmTargetTempLowerBoundGlyph.setVisibility(View.VISIBLE);
                    mmTargetTempHyphen.setTextColor(autoGreen);
                    mmTargetTempHyphen.setVisibility(View.VISIBLE);
                    mmTargetTempUpperBoundValue.setText(String.valueOf(acSetBack));
                    mmTargetTempUpperBoundValue.setTextColor(autoGreen);
                    setGlyph(mmTargetTempUpperBoundGlyph, mmUnitGlyph);
                    mmTargetTempUpperBoundGlyph.setTextColor(autoGreen);

                    mmTargetTempUpperBoundUpButton.setContentDescription(getString(R.string.increase_heating_temp));
                    mmTargetTempUpperBoundDownButton.setContentDescription(getString(R.string.decrease_heating_temp));
                    break;
            }
        }

        /**
         * Modes 1 and 2 show the coloured mode glyph, mode 3 shows the mode image instead, and
         * other modes leave the glyph invisible so its space is kept. Views being hidden have
         * their animations cleared first, since the pulse animation may be running on them.
         */
        public void updateThermostatMode()
        {
            switch (mmItem.getTemperatureMode())
            {
                case 1:
                    mmModeGlyph.setVisibility(View.VISIBLE);
                    mmModeImage.setVisibility(View.GONE);
                    mmModeGlyph.setContentDescription(getString(R.string.thermostats_heat_mode));
                    mmTargetTempLowerBoundValue.clearAnimation();
                    mmTargetTempLowerBoundValue.setVisibility(View.GONE);
                    mmTargetTempLowerBoundGlyph.clearAnimation();
                    mmTargetTempLowerBoundGlyph.setVisibility(View.GONE);
                    mmTargetTempHyphen.clearAnimation();
                    mmTargetTempHyphen.setVisibility(View.GONE);
                    mmScheduleGlyph.setVisibility(View.VISIBLE);
                    mmModeGlyph.setTextColor(getResources().getColor(R.color.thermostat_heat));
                    setGlyph(mmModeGlyph, '\ue64e');
                    break;
                case 2:
                    mmModeGlyph.setVisibility(View.VISIBLE);
                    mmModeImage.setVisibility(View.GONE);
                    mmModeGlyph.setContentDescription(getString(R.string.thermostats_cool_mode));
                    mmTargetTempLowerBoundValue.clearAnimation();
                    mmTargetTempLowerBoundValue.setVisibility(View.GONE);
                    mmTargetTempLowerBoundGlyph.clearAnimation();
                    mmTargetTempLowerBoundGlyph.setVisibility(View.GONE);
                    mmTargetTempHyphen.clearAnimation();
                    mmTargetTempHyphen.setVisibility(View.GONE);
                    mmScheduleGlyph.setVisibility(View.VISIBLE);
                    mmModeGlyph.setTextColor(getResources().getColor(R.color.thermostat_cool));
                    setGlyph(mmModeGlyph, '\ue64f');
                    break;
                case 3:
                    mmModeGlyph.setVisibility(View.GONE);
                    mmScheduleGlyph.setVisibility(View.VISIBLE);
                    mmModeImage.setVisibility(View.VISIBLE);
                    break;

                default:
                    mmTargetTempLowerBoundValue.clearAnimation();
                    mmTargetTempLowerBoundValue.setVisibility(View.GONE);
                    mmTargetTempLowerBoundGlyph.clearAnimation();
                    mmTargetTempLowerBoundGlyph.setVisibility(View.GONE);
                    mmTargetTempHyphen.clearAnimation();
                    mmTargetTempHyphen.setVisibility(View.GONE);
                    mmTargetTempUpperBoundGlyph.clearAnimation();
                    mmTargetTempUpperBoundGlyph.setVisibility(View.GONE);
                    mmScheduleGlyph.setVisibility(View.GONE);
                    mmModeGlyph.setVisibility(View.INVISIBLE);
                    mmModeImage.setVisibility(View.GONE);
                    break;

            }

        }

        /**
         * Applies the same limits as the click guards so the arrows' enabled state matches what a
         * tap would do. Example in mode 3: lower 70 and upper 73 give a gap of 3, so upper-down
         * and lower-up are both disabled. Outside mode 3 the gap is not checked.
         */
        public void updateArrows()
        {
            //set the appropriate enabled/disabled state on the arrows
            //depending on if we are at the boundries

            if (mmUpperBound >= mmMaxUpperBound)
            {
                mmTargetTempUpperBoundUpButton.setEnabled(false);
                mmTargetTempUpperBoundUpButton.setAlpha(0.5f);
            }
            else
            {
                mmTargetTempUpperBoundUpButton.setEnabled(true);
                mmTargetTempUpperBoundUpButton.setAlpha(1f);
            }

            if (mmUpperBound <= mmMinUpperBound || (mmItem.getTemperatureMode() == 3 && mmUpperBound - mmLowerBound <= 3))
            {
                mmTargetTempUpperBoundDownButton.setEnabled(false);
                mmTargetTempUpperBoundDownButton.setAlpha(0.5f);
            }
            else
            {
                mmTargetTempUpperBoundDownButton.setEnabled(true);
                mmTargetTempUpperBoundDownButton.setAlpha(1f);
            }

            if (mmLowerBound >= mmMaxLowerBound || (mmItem.getTemperatureMode() == 3 && mmUpperBound - mmLowerBound <= 3))
            {
                mmTargetTempLowerBoundUpButton.setEnabled(false);
                mmTargetTempLowerBoundUpButton.setAlpha(0.5f);
            }
            else
            {
                mmTargetTempLowerBoundUpButton.setEnabled(true);
                mmTargetTempLowerBoundUpButton.setAlpha(1f);
            }

            if (mmLowerBound <= mmMinLowerBound)
            {
                mmTargetTempLowerBoundDownButton.setEnabled(false);
                mmTargetTempLowerBoundDownButton.setAlpha(0.5f);
            }
            else
            {
                mmTargetTempLowerBoundDownButton.setEnabled(true);
                mmTargetTempLowerBoundDownButton.setAlpha(1f);
            }

        }

    }

    /**
     * Thermostat pager setup page
     */
    private class ThermostatSetupPagerPage implements ThermostatPagerPage
    {
        /**
         * Setup page shown instead of a content page for thermostats needing setup when write
         * permission is held.
         */
        private View mmPage;
        private TextView mmSetupButton;

        public ThermostatSetupPagerPage(ThermostatItem thermostat)
        {
            mmPage = LayoutInflater.from(getMainActivity()).inflate(R.layout.card_thermostats_setup_content_page, mViewPagerPage, false);
            mmSetupButton = (TextView) mmPage.findViewById(R.id.thermostat_setup_button);
            // The button background is built from the application's branding colour.
            mmSetupButton.setBackgroundDrawable(BrandedDrawables.getBackgroundButtonSingleBrandedDrawable(getResources(), getApplicationInstance().getBrandingColor()));
            mmSetupButton.setSelected(true);
            mmSetupButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens the setup wizard fragment, passing this thermostat's device id under
                    // the THERMOSTAT_ID key.
                    WebViewSetupWizardFragment frag = new WebViewSetupWizardFragment();
                    Bundle args = new Bundle();
                    args.putInt("THERMOSTAT_ID", thermostat.getDeviceId());
                    frag.setArguments(args);
                    startNewFragment(frag, true);
                }
            });
        }


        @Override
        public View getPage()
        {

            return mmPage;
        }

        /**
         * Does nothing, so a setup page keeps showing what it was built with until the adapter is
         * rebuilt.
         */
        @Override
        public void refresh(ThermostatItem selectedThermostat)
        {

        }

    }
}
