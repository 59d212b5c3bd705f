/*
 * Dashboard card that shows the arming state of each security partition in a swipeable pager and
 * lists open sensors in a collapsible footer, and lets the user arm or disarm a partition from an
 * overlay of buttons and option checkboxes. init binds the views, inflates the arming options and
 * registers one-shot layout listeners that measure heights for the slide animations. On each
 * refresh, shouldRefreshCard compares the cached security response with the last one, and updateUi
 * redraws the footer and pages from it. Tapping a page opens showButtonOverlay, whose buttons
 * build a command bitmask for sendArmingCommand; that method queues the command and registers a
 * polling listener whose request is queued only once the command succeeds.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.businessobject.Converter;
import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;
import com.lorvirio.alarmmobile.android.permission.ArmingPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.ProgressPulseAnimation;
import com.lorvirio.alarmmobile.android.util.ScreenUtils;
import com.lorvirio.alarmmobile.android.util.SlideUpDownAnimation;
import com.lorvirio.alarmmobile.android.util.SlideUpDownCardAnimation;
import com.lorvirio.alarmmobile.android.view.RobotoLightTextView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.GetArmingStatesWithPollingRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.GetArmingStatesWithPollingRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SendMultipleArmingCommandsRequest;
import com.lorvirio.alarmmobile.android.webservice.response.ArmingStateItem;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetSecuritySystemListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SendMultipleArmingCommandsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SensorStatusItem;

import java.util.ArrayList;

public class CardSecurityFragment extends AlarmCardFragment implements ReorderableCard
{
    /**
     * Partitions copied from the last response. updateUi clears and refills this same list, and
     * the pager adapter and pages read it by position, so its order must match the adapter's
     * pages.
     */
    private ArrayList<ArmingStateItem> mArmingStateItems;
    /**
     * Footer rows rebuilt by setSensorStatuses, one for each sensor whose device status is 3.
     */
    private ArrayList<SensorStatusViewItem> mSensorStatusViewItems;

    /**
     * Height of the arming options panel, captured once after first layout and used as the target
     * height when the panel slides open.
     */
    private int mHeight;

    /**
     * Spacer under the pager that grows while arming options are open so the card makes room for
     * them, and shrinks back in hideOverlay.
     */
    private View mSpacer;
    /**
     * Measured overlay height, captured once after first layout; the spacer's expansion is
     * computed from it.
     */
    private int mExpandedHeight;
    /**
     * Pager height captured each time the options panel opens; it stays 0 until then.
     */
    private int mCollapsedHeight;

    /**
     * Last cached response accepted by shouldRefreshCard; updateUi draws only from this and does
     * nothing while it is null.
     */
    private GetSecuritySystemListResponse mLastResponse;

    /**
     * Spacer shown in the disarm layout in place of the options panel, sized to the page indicator
     * row.
     */
    private View mOverlaySpacer;
    private FrameLayout mArmingOptions;
    /**
     * The four option checkboxes are read by the arm button click handlers to set bits in the
     * command type.
     */
    private CheckBox mSilentArmingCheckbox;
    private CheckBox mNightArmingCheckbox;
    private CheckBox mSupportByPassCheckbox;
    private CheckBox mNoEntryDelayCheckbox;

    protected TextView mFooterHeaderGlyph;
    protected TextView mFooterHeaderCountGlyph;
    protected TextView mFooterHeaderEmptyText;
    protected FrameLayout mFooterHeaderFrameLayout;
    protected LinearLayout mFooterContentList;
    protected TextView mFooterContentTitle;
    protected View mFooterContentSeparator;

    @Override
    protected void init(View content)
    {
        mFooterHeaderFrameLayout = (FrameLayout) mFooterHeader.findViewById(R.id.footer_header_frame_layout);
        mFooterHeaderGlyph = (TextView) mFooterHeader.findViewById(R.id.footer_header_sensor_glyph);
        mFooterHeaderCountGlyph = (RobotoLightTextView) mFooterHeader.findViewById(R.id.footer_header_sensors_count);
        mFooterHeaderEmptyText = (RobotoLightTextView) mFooterHeader.findViewById(R.id.footer_header_no_active_sensors);

        mFooterContentTitle = (RobotoLightTextView) mContainer.findViewById(R.id.footer_content_heading_text);
        mFooterContentList = (LinearLayout) mContainer.findViewById(R.id.footer_content_list);
        mFooterContentSeparator = mContainer.findViewById(R.id.footer_content_separator);

        // The overlay is made visible so that its first layout yields a real measured height; the
        // overlay listener in measureHeightsForAnimations hides it again afterwards.
        mOverlay.setVisibility(View.VISIBLE);

        mViewPagerPage = (ViewPager) content.findViewById(R.id.card_security_pager);
        mSpacer = content.findViewById(R.id.card_security_spacer);
        mPageIconLayout = (LinearLayout) content.findViewById(R.id.card_security_page_indicator_layout);

        // With the list empty, the first updateUi that brings n > 0 partitions sees a count change
        // (n != 0), so the pager adapter and page indicators are created then.
        mArmingStateItems = new ArrayList<ArmingStateItem>();
        mLastResponse = null;
        mCollapsedHeight = 0;
        mViewPagerPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Keeps the page indicator icons in step with the page the user swiped to.
                setCurrentPageIndicators(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        mGearViewStub.setLayoutResource(R.layout.overlay_arming_options);
        // inflate swaps the stub for the options layout; the returned frame is the view that is
        // measured and animated later.
        mArmingOptions = (FrameLayout) mGearViewStub.inflate();

        TextView nightArmingGlyph = (TextView) mArmingOptions.findViewById(R.id.overlay_arming_options_night_arming_glyph);
        setGlyph(nightArmingGlyph, '\uf186');

        mSilentArmingCheckbox = (CheckBox) mArmingOptions.findViewById(R.id.overlay_arming_options_silent_arming_checkbox);
        LinearLayout mSilentArmingLinearLayout = (LinearLayout) mArmingOptions.findViewById(R.id.overlay_arming_options_silent_arming_linearLayout);
        // Silent arming needs permission 1528 and night arming needs 1529; without it the row is
        // removed from layout altogether.
        mSilentArmingLinearLayout.setVisibility(hasWritePermission(1528)? View.VISIBLE: View.GONE);

        mNightArmingCheckbox = (CheckBox) mArmingOptions.findViewById(R.id.overlay_arming_options_night_arming_checkbox);
        LinearLayout mNightArmingLayout = (LinearLayout) mArmingOptions.findViewById(R.id.overlay_arming_options_night_arming_checkbox_layout);
        mNightArmingLayout.setVisibility(hasWritePermission(1529) ? View.VISIBLE: View.GONE);

        mSupportByPassCheckbox = (CheckBox) mArmingOptions.findViewById(R.id.overlay_arming_options_bypass_open_zones);

        LinearLayout mSupportByPassLinearLayout = (LinearLayout) mArmingOptions.findViewById(R.id.overlay_arming_options_bypass_open_zones_linear_layout);
        // The bypass row is hidden only when neither 1534 nor 1535 is held; either one is enough
        // to show it.
        if((!hasWritePermission(1534) && !hasWritePermission(1535)))
        {
            mSupportByPassLinearLayout.setVisibility(View.GONE);
        }
        else
        {
            mSupportByPassLinearLayout.setVisibility(View.VISIBLE);
        }

        mNoEntryDelayCheckbox = (CheckBox) mArmingOptions.findViewById(R.id.overlay_arming_options_no_delay_checkbox);

        LinearLayout mNoEntryDelayLinearLayout = (LinearLayout) mArmingOptions.findViewById(R.id.overlay_arming_options_no_delay_linear_layout);
        // The same either-or rule applies to the no-entry-delay row, using 1524 and 1525.
        if((!hasWritePermission(1524) && !hasWritePermission(1525)))
        {
            mNoEntryDelayLinearLayout.setVisibility(View.GONE);
        }
        else
        {
            mNoEntryDelayLinearLayout.setVisibility(View.VISIBLE);
        }

        mGearViewStubSpacer.setLayoutResource(R.layout.overlay_spacer);
        LinearLayout overlaySpacer=(LinearLayout)mGearViewStubSpacer.inflate();
        // Kept so showButtonOverlay can hide this spacer while options are open and resize it in
        // the disarm layout.
        mOverlaySpacer=overlaySpacer.findViewById(R.id.overlay_arming_spacer);

        mSensorStatusViewItems = new ArrayList<>();

        showFooterView();
        setGlyph(mFooterHeaderGlyph, '\ue63b');

        // Runs after all inflation and after the overlay is made visible, so the listeners measure
        // the finished layouts.
        measureHeightsForAnimations();

        BaseMainActivityTokenRequestListener<?> activeListener = getApplicationInstance().getActiveListener();
        // An arming command started from an earlier instance of this card may still be the
        // application's active listener; pointing it at this instance makes a cancel restore
        // states and redraw on the views now on screen.
        if(activeListener != null && activeListener instanceof SendMultipleArmingCommandsRequestListener)
        {
            ((SendMultipleArmingCommandsRequestListener) activeListener).updateFragRef(this);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (getApplicationInstance().isSleeping() && getMainActivity().getFooterOpen(CardSecurityFragment.class))
        {
            final Animation rotate = new RotateAnimation(360f, 180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);

            rotate.setDuration(0);
            rotate.setFillAfter(true);

            mFooterHeaderOpenClosedGlyph.startAnimation(rotate);
        }
    }

    @SuppressWarnings("deprecation")
    public void measureHeightsForAnimations()
    {
        /* Measure Arming Options */
        ViewTreeObserver viewTreeObserver = mArmingOptions.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
                mHeight = mArmingOptions.getMeasuredHeight();
                ViewTreeObserver obs = mArmingOptions.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
            }
        });

        /* Measure Overlay Height */
        ViewTreeObserver viewTreeObserverOverlay = mOverlay.getViewTreeObserver();
        viewTreeObserverOverlay.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
                mExpandedHeight = mOverlay.getMeasuredHeight();
                ViewTreeObserver obs = mOverlay.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);

                // Once measured, the options panel and overlay are hidden; showButtonOverlay
                // reveals them later.
                mArmingOptions.setVisibility(View.GONE);
                mOverlay.setVisibility(View.GONE);
            }
        });

        /* Measure Footer Height */
        ViewTreeObserver observer = mFooterContent.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
                // The footer list can be laid out before any rows are added. This listener keeps
                // waiting until the list has height, so mFooterHeight includes the rows. If the
                // list never gains height, the listener stays registered.
                if (mFooterContentList.getHeight() > 0)
                {
                    mFooterHeight = mFooterContent.getHeight();
                    mFooterContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // The footer starts collapsed after measuring; openFooter below reopens it
                    // when the activity remembers it as open.
                    mFooterContent.setVisibility(View.GONE);

                    if (getMainActivity().getFooterOpen(CardSecurityFragment.class))
                    {
                        openFooter();
                    }
                }
            }
        });
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new ArmingPermissionsChecker();
    }

    @Override
    public boolean canRefresh()
    {
        return true;
    }

    @Override
    protected boolean shouldRefreshCard()
    {
        boolean shouldRefresh = true;

        if (mSlowListener == null || (mSlowListener != null && mSlowListener.isPolling()))
        {
            GetSecuritySystemListResponse newResponse = getCachedResponse(GetSecuritySystemListResponse.class);
            if(newResponse == null)
            {
                shouldRefresh = false;
            }
            else if(mLastResponse == null)
            {
                mLastResponse = newResponse;
            }
            else
            {
                if(mLastResponse.equals(newResponse))
                {
                    shouldRefresh = false;
                }
                mLastResponse = newResponse;
            }
        }
        
        return shouldRefresh;
    }

    @Override
    protected void doRefreshCard()
    {
        if (!shouldShowCard(this))
        {
            toggleCard(false);
        }
        
        // Check if we are still attached to a main activity before trying to update the UI.
        if (this.isAdded())
        {
            // The refresh may run off the UI thread, so view updates are posted to it.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    updateUi();
                }
            });
        }
    }

    @Override
    public boolean hasFooter()
    {
        return true;
    }

    @Override
    public void setFooterStatus()
    {
        if (mFooterAnimation.isExpanded())
        {
            getMainActivity().setFooterOpen(CardSecurityFragment.class, false);
        }
        else
        {
            getMainActivity().setFooterOpen(CardSecurityFragment.class, true);
        }
    }

    @Override
    public boolean canOpenFooter()
    {
        // The footer can open only while the "no active sensors" text is hidden, which updateUi
        // does only when at least one sensor is open.
        return mFooterHeaderEmptyText.getVisibility() != View.VISIBLE;
    }

    @Override
    public int getFooterHeaderLayout()
    {
        return R.layout.card_security_footer_header_layout;
    }

    @Override
    public int getFooterContentLayout()
    {
        return R.layout.card_security_footer_content_layout;
    }

    public void updateUi()
    {
        if (isActiveFragment() && mLastResponse != null)
        {
            ArrayList<ArmingStateItem> armingStates = mLastResponse.getArmingStateItems();
            ArrayList<SensorStatusItem> sensorStatus = mLastResponse.getSensorStatusItems();

            int openSensors;
            if(sensorStatus.size() == 0)
            {
                openSensors = 0;
            }
            else
            {
                openSensors = getOpenSensorNumber(sensorStatus);
            }
            
            // Without permission 1008 the footer header and content heading stay hidden, whatever
            // the number of open sensors.
            if(!hasWritePermission(1008))
            {
            	mFooterHeaderFrameLayout.setVisibility(View.GONE);
            	mFooterHeader.setVisibility(View.GONE);
            	mFooterContentTitle.setVisibility(View.GONE);
            	mFooterContentSeparator.setVisibility(View.GONE);
            }
            else if(openSensors == 0)
            {
                setGlyph(mFooterHeaderGlyph, '\ue63b');
                mFooterHeaderOpenClosedGlyph.setVisibility(View.GONE);
                mFooterHeaderCountGlyph.setVisibility(View.GONE);
                mFooterHeaderEmptyText.setVisibility(View.VISIBLE);
                mFooterContent.setVisibility(View.GONE);
            }
            else
            {
                setGlyph(mFooterHeaderGlyph, '\ue63b');
                // For example, two sensors with status 3 show "2" and build two footer rows.
                mFooterHeaderCountGlyph.setText("" + openSensors);
                mFooterHeaderOpenClosedGlyph.setVisibility(View.VISIBLE);
                mFooterHeaderCountGlyph.setVisibility(View.VISIBLE);
                mFooterHeaderEmptyText.setVisibility(View.GONE);
                mFooterHeaderFrameLayout.setVisibility(View.VISIBLE);
                setSensorStatuses(sensorStatus);
            }
            
            // Counted before the list is cleared. Going from 1 to 2 partitions builds a new
            // adapter and indicators; keeping 2 partitions refreshes the existing pages in place.
            boolean countChanged = armingStates.size() != mArmingStateItems.size();
            mArmingStateItems.clear();
            for (ArmingStateItem partition : armingStates)
            {
                mArmingStateItems.add(partition);
            }

            if (mArmingStateItems.size() > 0)
            {
                if (countChanged)
                {
                    mViewPagerPage.setAdapter(new SecurityPagerAdapter(mArmingStateItems));
                    initializePageIcons(mArmingStateItems.size());
                }
                else
                {
                    ((SecurityPagerAdapter) mViewPagerPage.getAdapter()).refreshPages(mArmingStateItems);
                }
            }
            else
            {
                // A response with no partitions hides the whole card.
                toggleCard(false);
            }
        }
    }

    private void setSensorStatuses(ArrayList<SensorStatusItem> sensorStatusItems)
    {
        char deviceIcon;
        mSensorStatusViewItems.clear();
        for(SensorStatusItem item : sensorStatusItems)
        {
            // Reset for each item so a glyph from the previous sensor is not carried over to a
            // type with no glyph.
            deviceIcon = 0;
            int sensorStatus = item.getDeviceStatus();
            int deviceType = item.getDeviceType();
            if(sensorStatus == 3)
            {
                if(deviceType == 1)
                {
                    deviceIcon = '\ue63b';
                }
                else if(deviceType == 2 || deviceType == 30)
                {
                    deviceIcon = '\ue61d';
                }

                int textColor = R.color.open_sensor_glyph;
                mSensorStatusViewItems.add(new SensorStatusViewItem(item.getDeviceStatusDescription(), getResources().getColor(textColor), deviceIcon));
            }
        }
        updateSensorStatusUi();
    }

    private void updateSensorStatusUi()
    {
        mFooterContentList.removeAllViews();
        boolean first = true;
        if(mSensorStatusViewItems.size() != 0)
        {
            for (SensorStatusViewItem item : mSensorStatusViewItems)
            {
                if(first)
                {
                    first = false;
                }
                else
                {
                    View v = new View(getMainActivity());
                    v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(getResources().getDisplayMetrics().density)));
                    mFooterContentList.addView(v);
                }
                mFooterContentList.addView(item.getRow());
            }
        }
    }

    @Override
    protected String getSlowListenerKey()
    {
        // Keyed by the polling listener's class name, matching the listener that sendArmingCommand
        // registers.
        return GetArmingStatesWithPollingRequestListener.class.getCanonicalName();
    }

    @Override
    public void slowListenerFinished()
    {
        // Polling ends off the UI thread, so the final redraw is posted to it.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                updateUi();
            }
        });
    }

    @Override
    public int getCardTitleResource()
    {
        return R.string.menu_security;
    }

    @Override
    public Class getCardDataClass()
    {
        return GetSecuritySystemListResponse.class;
    }

    @Override
    public <T extends BaseResponse> boolean cardHasData(T response)
    {
        // Only a security response with at least one partition counts as data for this card.
        return response instanceof GetSecuritySystemListResponse && ((GetSecuritySystemListResponse) response).getArmingStateItems().size() > 0;
    }

    @Override
    protected int getContentLayoutResource()
    {
        return R.layout.card_security_fragment;
    }
    
    @Override
    public int getContainerId()
    {
        return 2113929216;
    }

    @Override
    public int getContainerParentId()
    {
        return R.id.dashboard_card_security;
    }

    @Override
    public int getCardTypeEnum()
    {
        return 0;
    }

    @Override
    public int getCardTitleResource(PermissionsManager permissionsManager)
    {
        // The title does not depend on the given permissions.
        return getCardTitleResource();
    }

    @Override
    protected AlarmFragment getFragmentToLaunch()
    {
        return new SecurityFragment();
    }

    private void showButtonOverlay(final ArmingStateItem item)
    {
        // A single-partition system is titled with the generic system string instead of the
        // partition name.
        mOverlayTitle.setText(mArmingStateItems.size() == 1 ? getString(R.string.system) : item.getPartitionName());

        if (item.getArmingState() == 1)
        {
            mArmingOptions.setVisibility(View.INVISIBLE);

            setGlyph(mOverlayFirstButtonGlyph, '\ue6d2');
            mOverlayFirstButtonGlyph.setTextColor(getColor(R.color.system_armed_stay));
            mOverlayFirstButtonText.setTextColor(getColor(R.color.system_armed_stay));
            mOverlayFirstButtonText.setText(R.string.arming_button_arm_stay);

            setGlyph(mOverlaySecondButtonGlyph, '\ue63c');
            mOverlaySecondButtonGlyph.setTextColor(getColor(R.color.system_armed_away));
            mOverlaySecondButtonText.setTextColor(getColor(R.color.system_armed_away));
            mOverlaySecondButtonText.setText(R.string.arming_button_arm_away);
            mOverlaySecondButton.setVisibility(View.VISIBLE);

            // When the partition has no night arming, the box is unchecked and disabled, so
            // neither arm button can add the night bit.
            if (!item.supportsNightArm())
            {
                if (mNightArmingCheckbox.isChecked())
                {
                    mNightArmingCheckbox.setChecked(false);
                }

                mNightArmingCheckbox.setEnabled(false);
            }
            else
            {
                mNightArmingCheckbox.setEnabled(true);
            }

            // The options panel slides open when any one of these eight permissions is held;
            // otherwise it stays INVISIBLE, as set above.
            boolean shouldOpenArmingOptions = hasWritePermission(1528) ||
                    hasWritePermission(1529) ||
                    hasWritePermission(1524) ||
                    hasWritePermission(1525) ||
                    hasWritePermission(1535) ||
                    hasWritePermission(1534) ||
                    hasWritePermission(1537) ||
                    hasWritePermission(1536);

            if (shouldOpenArmingOptions)
            {
                // Direction 0 slides the panel open; hideOverlay uses 1 to close it.
                SlideUpDownAnimation cardOverlayAnimation = new SlideUpDownAnimation(mArmingOptions, 500, 0);
                mOverlaySpacer.setVisibility(View.GONE);

                cardOverlayAnimation.setHeight(mHeight);
                mArmingOptions.startAnimation(cardOverlayAnimation);

                mCollapsedHeight = mViewPagerPage.getMeasuredHeight();

                SlideUpDownCardAnimation cardExpansionAnimation = new SlideUpDownCardAnimation(mSpacer, 500, 0);

                int dpAsPixels=(int) ScreenUtils.dpToPixels(57);
                // The spacer grows to the overlay height less the pager, 57 dp and the indicator
                // row. For example, with 900 expanded, 300 collapsed, 171 px for 57 dp and a 60 px
                // indicator row, the spacer grows to 369 px.
                cardExpansionAnimation.setHeight(mExpandedHeight - mCollapsedHeight - dpAsPixels - mPageIconLayout.getHeight());
                mSpacer.startAnimation(cardExpansionAnimation);
            }

            // Night arming and no entry delay exclude each other
            if (hasWritePermission(1529) && !hasWritePermission(1530) && !hasWritePermission(1537))
            {
                // Checking night disables no-delay and, without 1537, also the second button.
                // Setting a listener replaces the previous one, so the blocks at 610 and 650
                // replace these when their permission conditions hold.
                mNightArmingCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        mNoEntryDelayCheckbox.setEnabled(!isChecked);

                        if (!hasWritePermission(1537))
                        {
                            mOverlaySecondButton.setEnabled(!isChecked);
                            enableDisableSecondButton(isChecked);
                        }
                    }
                });

                // Checking no-delay disables night arming, so at most one of the two can be newly
                // checked while both listeners are in place.
                mNoEntryDelayCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        mNightArmingCheckbox.setEnabled(!isChecked);
                    }
                });
            }

            if (hasWritePermission(1524) && !hasWritePermission(1525))
            {
                if (hasWritePermission(1529) && !hasWritePermission(1530))
                {
                    mNightArmingCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            // No-delay stays enabled whenever 1530 is held; otherwise it is
                            // disabled while night is checked.
                            mNoEntryDelayCheckbox.setEnabled(hasWritePermission(1530) || !isChecked);
                        }
                    });

                    //Disable 'Arm Away' button `No  delay` when no delay is checked
                    mNoEntryDelayCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            mOverlaySecondButton.setEnabled(!isChecked);
                            enableDisableSecondButton(isChecked);
                            // Besides disabling the second button, this keeps night arming off
                            // while no-delay is checked, unless 1530 is held.
                            mNightArmingCheckbox.setEnabled(hasWritePermission(1530) || !isChecked);
                        }
                    });
                }
                else
                {
                    //Disable 'Arm Away' button `No  delay` when no delay is checked
                    mNoEntryDelayCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            mOverlaySecondButton.setEnabled(!isChecked);
                            enableDisableSecondButton(isChecked);
                        }
                    });
                }
            }

            if (hasWritePermission(1534) && !hasWritePermission(1535))
            {
                // With 1534 but not 1535, checking bypass disables the second button.
                mSupportByPassCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                    {
                        // 'Arm Away' button only without `Support Bypass`
                        mOverlaySecondButton.setEnabled(!isChecked);
                        enableDisableSecondButton(isChecked);
                    }
                });
            }

            mOverlayFirstButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Taps within one second of the last accepted tap are dropped, so a double tap
                    // sends only one command.
                    if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000L)
                    {
                        mLastClickTime = SystemClock.elapsedRealtime();

                        ArrayList<Integer> partitionIds = new ArrayList<Integer>();
                        partitionIds.add(item.getPartition());

                        ArrayList<Integer> states = new ArrayList<Integer>();
                        // The state is recorded before the item is changed below, so the cancel
                        // path in the request listener can restore it.
                        states.add(item.getArmingState());

                        // The base is 0, or 3 for night, and the options are ORed in: no delay 4,
                        // bypass 8, silent 16. Night plus silent gives 3 | 16 = 19.
                        int armingType = mNightArmingCheckbox.isChecked() ? 3 : 0;
                        int noDelay = mNoEntryDelayCheckbox.isChecked() ? 4 : 0;
                        int silentArming = mSilentArmingCheckbox.isChecked() ? 16 : 0;
                        int forceArm = mSupportByPassCheckbox.isChecked() ? 8 : 0;

                        int commandType = armingType | noDelay | silentArming | forceArm;

                        sendArmingCommand(partitionIds, states, commandType);
                        // The item is changed right away to 4 for night or 2 otherwise, so the
                        // page shows the expected result while polling confirms it.
                        item.setArmingState(mNightArmingCheckbox.isChecked() ? 4 : 2);
                        updateUi();
                        startAnimations();
                        showProgressIndicator(false);
                        hideOverlay();
                    }
                }
            });

            mOverlaySecondButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000L)
                    {
                        mLastClickTime = SystemClock.elapsedRealtime();

                        ArrayList<Integer> partitionIds = new ArrayList<Integer>();
                        partitionIds.add(item.getPartition());

                        ArrayList<Integer> states = new ArrayList<Integer>();
                        states.add(item.getArmingState());

                        // The base is 1 here, or 3 with night. No delay plus bypass gives 1 | 4 |
                        // 8 = 13.
                        int armingType = mNightArmingCheckbox.isChecked() ? 3 : 1;
                        int noDelay = mNoEntryDelayCheckbox.isChecked() ? 4 : 0;
                        int silentArming = mSilentArmingCheckbox.isChecked() ? 16 : 0;
                        int forceArm = mSupportByPassCheckbox.isChecked() ? 8 : 0;

                        int commandType = armingType | noDelay | silentArming | forceArm;

                        sendArmingCommand(partitionIds, states, commandType);
                        // The item is shown as state 3 right away, whatever options were sent.
                        item.setArmingState(3);
                        updateUi();
                        startAnimations();
                        showProgressIndicator(false);
                        hideOverlay();
                    }
                }
            });
        }
        else
        {
            // In the disarm layout the options panel is removed and the overlay spacer takes the
            // page indicator row's height in its place.
            mArmingOptions.setVisibility(View.GONE);

            mOverlaySpacer.getLayoutParams().height = mPageIconLayout.getHeight();
            mOverlaySpacer.invalidate();
            mOverlaySpacer.setVisibility(View.VISIBLE);

            // Any running animation is cleared before hiding, because a view with an active
            // animation can keep drawing after being set to GONE.
            mOverlaySecondButton.clearAnimation();
            mOverlaySecondButton.setVisibility(View.GONE);

            setGlyph(mOverlayFirstButtonGlyph, '\ue63d');
            mOverlayFirstButtonGlyph.setTextColor(getColor(R.color.system_disarmed));
            mOverlayFirstButtonText.setTextColor(getColor(R.color.system_disarmed));
            mOverlayFirstButtonText.setText(R.string.arming_button_disarm);

            mOverlayFirstButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000L)
                    {
                        mLastClickTime = SystemClock.elapsedRealtime();

                        ArrayList<Integer> partitionIds = new ArrayList<Integer>();
                        partitionIds.add(item.getPartition());

                        ArrayList<Integer> states = new ArrayList<Integer>();
                        states.add(item.getArmingState());

                        // Command type 2 with no option bits; the item is shown as 1 right away.
                        sendArmingCommand(partitionIds, states, 2);
                        item.setArmingState(1);
                        updateUi();
                        startAnimations();
                        showProgressIndicator(false);
                        hideOverlay();
                    }
                }
            });
        }
        showOverlay();
    }

    private void enableDisableSecondButton(boolean isChecked)
    {
        if (isChecked)
        {
            mOverlaySecondButton.setBackgroundResource(R.drawable.background_button_single_no_outline);
            mOverlaySecondButton.setAlpha(0.5f);
        }
        else
        {
            mOverlaySecondButton.setBackgroundResource(R.drawable.background_button_single_no_outline_disabled);
            mOverlaySecondButton.setAlpha(1f);
        }
    }

    @Override
    public void hideOverlay()
    {
        // Only when the options panel is showing are the panel slid closed and the spacer shrunk
        // to 1 px; the base class then hides the overlay itself.
        if (mArmingOptions.getVisibility() == View.VISIBLE)
        {
            SlideUpDownAnimation cardOverlayAnimation = new SlideUpDownAnimation(mArmingOptions, 500, 1);
            mArmingOptions.startAnimation(cardOverlayAnimation);

            SlideUpDownCardAnimation cardExpansionAnimation = new SlideUpDownCardAnimation(mSpacer, 500, 1);
            cardExpansionAnimation.setHeight(1);
            mSpacer.startAnimation(cardExpansionAnimation);
        }
        super.hideOverlay();
    }

    @Override
    protected String getOverlayCloseContentDescription()
    {
        return getString(R.string.close_security_menu);
    }

    private int getOpenSensorNumber(ArrayList<SensorStatusItem> list)
    {
        int openSensors = 0;

        for (SensorStatusItem i : list)
        {
            if (i.getDeviceStatus() == 3)
            {
                openSensors++;
            }
        }

        return openSensors;
    }

    private void sendArmingCommand(ArrayList<Integer> partitions, ArrayList<Integer> originalStates, int commandType)
    {
        // The mask 0x1c is 28, that is 4 + 8 + 16, so it clears the option bits and keeps only the
        // base type. For example, 19 & ~28 = 3, and 13 & ~28 = 1.
        int desiredArmingState = Converter.desiredArmingStateFromArmingCommandType(commandType & ~0x1c);

        final GetArmingStatesWithPollingRequest asRequest = new GetArmingStatesWithPollingRequest(getSelectedCustomerId(), partitions, desiredArmingState);

        GetArmingStatesWithPollingRequestListener asListener =
            new GetArmingStatesWithPollingRequestListener(asRequest, getMainActivity(), this,
                partitions, originalStates, desiredArmingState);

        asRequest.setListener(asListener);
        // Once registered, pages for these partitions show the desired state and start their pulse
        // while polling runs.
        registerSlowListener(asListener);

        final SendMultipleArmingCommandsRequest request = new SendMultipleArmingCommandsRequest(getSelectedCustomerId(), partitions, commandType);

        request.setListener(new SendMultipleArmingCommandsRequestListener(request, asRequest, partitions, originalStates));
        getApplicationInstance().getRequestProcessor().queueRequest(request);

        if (isAccessibilityEnabled())
        {
            // Only the exact values 0 to 3 have a spoken message; any value with an option bit set
            // reaches the default branch.
            switch (commandType)
            {
                case 2:
                    speak(getString(R.string.arming_disarm_command_sent));
                    break;

                case 1:
                    speak(getString(R.string.arming_arm_away_command_sent));
                    break;

                case 0:
                case 3:
                    speak(getString(R.string.arming_arm_stay_command_sent));
                    break;

                default:
                    /* unhandled; do nothing */
            }
        }
    }

    private class SendMultipleArmingCommandsRequestListener extends BaseMainActivityTokenRequestListener<SendMultipleArmingCommandsResponse>
    {
        private final GetArmingStatesWithPollingRequest mmCompletedRequest;
        private final ArrayList<Integer> mmPartitions;
        private final ArrayList<Integer> mmOriginalStates;
        private CardSecurityFragment mmFragRef;

        public SendMultipleArmingCommandsRequestListener(SendMultipleArmingCommandsRequest request, GetArmingStatesWithPollingRequest completedRequest, ArrayList<Integer> partitions, ArrayList<Integer> originalStates)
        {
            super(CardSecurityFragment.this.getApplicationInstance(), CardSecurityFragment.this.getMainActivity(), request);
            mmCompletedRequest = completedRequest;
            mmPartitions = partitions;
            mmOriginalStates = originalStates;
            mmFragRef = CardSecurityFragment.this;
        }

        @Override
        protected void notifyTokenValid(SendMultipleArmingCommandsResponse response)
        {
            // A valid command response starts polling for the desired state.
            CardSecurityFragment.this.getApplicationInstance().getRequestProcessor().queueRequest(mmCompletedRequest);
        }

        @Override
        protected void doRequestFinished()
        {
        }

        @Override
        protected void onDialogCanceled()
        {
            mmFragRef.stopAnimations();
            mmFragRef.unregisterSlowListener();

            for (ArmingStateItem item : mmFragRef.mArmingStateItems)
            {
                for (int i = 0; i < mmPartitions.size(); i++)
                {
                    if (item.getPartition() == mmPartitions.get(i))
                    {
                        item.setArmingState(mmOriginalStates.get(i));
                    }
                }
            }

            mmFragRef.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    mmFragRef.updateUi();
                }
            });
        }

        public void updateFragRef(CardSecurityFragment frag)
        {
            this.mmFragRef = frag;
        }
    }

    private class SecurityPagerPage
    {
        private ArmingStateItem mmItem;

        private final View mmPage;
        private final TextView mmPartitionGlyph;
        private final TextView mmPartitionStatus;
        private final TextView mmPartitionName;

        public SecurityPagerPage(ArmingStateItem partition)
        {
            mmPage = LayoutInflater.from(getMainActivity()).inflate(R.layout.card_security_content_page, mViewPagerPage, false);
            mmPartitionGlyph = (TextView) mmPage.findViewById(R.id.card_security_page_partition_glyph);
            mmPartitionName = (TextView) mmPage.findViewById(R.id.card_security_page_partition_name);
            mmPartitionStatus = (TextView) mmPage.findViewById(R.id.card_security_page_partition_status);

            if (hasWritePermission(5))
            {
                mmPage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showButtonOverlay(mmItem);
                    }
                });
            }

            ProgressPulseAnimation anim = new ProgressPulseAnimation(mmPartitionGlyph, mmPartitionStatus);
            registerAnimation(partition.getPartition(), anim);
            if (mSlowListener != null && mSlowListener.isPolling() && mSlowListener.getIds().contains(partition.getPartition()))
            {
                anim.start();
            }

            refresh(partition);
        }

        public View getPage()
        {
            return mmPage;
        }

        public void refresh(ArmingStateItem partition)
        {
            mmItem = partition;

            // While a command for this partition is being polled, show the desired state.
            if (mSlowListener != null && mSlowListener.isPolling() && mSlowListener.getIds().contains(mmItem.getPartition()))
            {
                mmItem.setArmingState(mSlowListener.getDesiredState(mmItem.getPartition()));
            }

            mmPartitionName.setText(mArmingStateItems.size() == 1 ? getString(R.string.system) : mmItem.getPartitionName());
            int textColor;
            int textResId;
            char glyph = 0;

            // State 3 is away, 2 is stay, 4 is night with the stay color, 1 is disarmed, and
            // anything else is shown in gray as unknown. These are the values set by the overlay's
            // click handlers.
            switch (mmItem.getArmingState())
            {
                case 3:
                    textColor = getColor(R.color.system_armed_away);
                    textResId = R.string.armed_away;
                    glyph = '\ue63c';
                    break;

                case 2:
                    textColor = getColor(R.color.system_armed_stay);
                    textResId = R.string.armed_stay;
                    glyph = '\ue6d2';
                    break;

                case 4:
                    textColor = getColor(R.color.system_armed_stay);
                    textResId = R.string.armed_night;
                    glyph = '\ue6d2';
                    break;

                case 1:
                    textColor = getColor(R.color.system_disarmed);
                    textResId = R.string.disarmed;
                    glyph = '\ue63d';
                    break;

                default:
                    textColor = getResources().getColor(R.color.button_gray);
                    textResId = R.string.unknown;
                    glyph = '\ue63d';
                    break;
            }

            setGlyph(mmPartitionGlyph, glyph);
            mmPartitionGlyph.setTextColor(textColor);
            mmPartitionStatus.setTextColor(textColor);
            mmPartitionStatus.setText(textResId);
        }
    }

    private class SecurityPagerAdapter extends PagerAdapter
    {
        private final ArrayList<SecurityPagerPage> mmPages = new ArrayList<SecurityPagerPage>();

        public SecurityPagerAdapter(ArrayList<ArmingStateItem> partitions)
        {
            for (ArmingStateItem partition : partitions)
            {
                mmPages.add(new SecurityPagerPage(partition));
            }
        }

        @Override
        public int getCount()
        {
            return mmPages.size();
        }

        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj)
        {
            return view == ((SecurityPagerPage) obj).getPage();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position)
        {
            SecurityPagerPage page = mmPages.get(position);
            // Inserted at index 0; the pulse for the partition at the same position in
            // mArmingStateItems starts, which relies on pages and items being in the same order.
            collection.addView(page.getPage(), 0);

            int partition = mArmingStateItems.get(position).getPartition();
            startAnimation(partition);

            return page;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view)
        {
            collection.removeView(((SecurityPagerPage) view).getPage());

            // The partition comes from the page's current item, so the matching pulse is stopped.
            int partition = ((SecurityPagerPage) view).mmItem.getPartition();
            stopAnimation(partition);
        }

        public void refreshPages(ArrayList<ArmingStateItem> partitions)
        {
            for (int i = 0; i < mmPages.size(); i++)
            {
                mmPages.get(i).refresh(partitions.get(i));
            }
        }
    }

    private class SensorStatusViewItem
    {
        private final View mmRow;

        public SensorStatusViewItem(String statusDescription, int textColor, char glyph)
        {
            mmRow = LayoutInflater.from(getMainActivity()).inflate(R.layout.sensor_status_item, mFooterContentList, false);
            TextView rowText = (TextView) mmRow.findViewById(R.id.row_text);
            TextView rowGlyph = (TextView) mmRow.findViewById(R.id.row_glyph);
            rowText.setText(statusDescription);
            rowText.setTextColor(textColor);
            // A glyph of 0 leaves the glyph view at its layout visibility and sets no glyph.
            if(glyph != 0)
            {
                setGlyph(rowGlyph, glyph);
                rowGlyph.setVisibility(View.VISIBLE);
                rowGlyph.setTextColor(textColor);
            }
        }

        public View getRow()
        {
            return mmRow;
        }
    }
}
