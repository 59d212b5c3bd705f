/*
 * Shows the selected customer's garage doors and lets the user open or close them. A list request
 * caches its response, and setGarageDoorItemList then shows one of three views: a single-door
 * view, a list of checkable rows, or a no-doors message. Confirming a command queues an open/close
 * request, registers a polling listener for a follow-up list request, shows the desired state at
 * once and starts the pulse animations. The open/close listener queues that follow-up request five
 * seconds after success, or restores the original states from the cache if its dialog is canceled.
 * Status codes are shared throughout: 2 is closed, 3 is open, and any other value is shown as
 * unknown.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.GarageDoorsPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.ProgressPulseAnimation;
import com.lorvirio.alarmmobile.android.view.PullToRefreshPseudoScrollView;
import com.lorvirio.alarmmobile.android.view.PullToRefreshView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.client.RequestProcessor;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.GarageDoorsListPollingRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.GarageDoorsListRequest;
import com.lorvirio.alarmmobile.android.webservice.request.OpenCloseGarageDoorsRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GarageDoorItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetGarageDoorsListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.OpenCloseGarageDoorsResponse;

import java.util.ArrayList;

public class GarageDoorsFragment extends AlarmFragment
{

    /**
     * True until restored from saved state. onStart only refreshes automatically while this is
     * true, and onSaveInstanceState always writes false, so a restored instance relies on the
     * cache and any running slow listener instead.
     */
    private boolean mFirstTime = true;
    private PullToRefreshPseudoScrollView mScrollView;

    private TextView mSingleDoorImage;
    private TextView mSingleDoorName;
    private TextView mSingleDoorState;
    private LinearLayout mSingleDoorLayout;
    private LinearLayout mOpenButton;
    private LinearLayout mCloseButton;
    private TextView mNoDoorsText;
    /**
     * Door shown when the list has exactly one item; getCheckedDoorIds and getCheckedDoorStates
     * use it whenever mMultipleDoorsMode is false. It stays null until a one-door list arrives.
     */
    private GarageDoorItem mSingleDoor;

    private LinearLayout mDoorsListLayout;
    /**
     * One entry per door in multi-door mode, in response order. The checked flags live here and
     * survive refreshes as long as the door count stays the same.
     */
    private ArrayList<GarageDoorViewItem> mDoorViewItems;
    /**
     * Set by setGarageDoorItemList: true for two or more doors, false for one door or none.
     */
    private boolean mMultipleDoorsMode;
    /**
     * True when any door in the last non-empty list supports remote control. When false, the
     * button bar is hidden and every row's check box is removed from the layout.
     */
    private boolean mHasAtLeastOneRemoteControlledDoor;

    /**
     * Parent of the open and close buttons. Which stub it comes from depends on orientation, so it
     * may sit inside the scroll content or in the fixed part of the layout.
     */
    private LinearLayout mDoorButtonsLayout;

    public GarageDoorsFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.garage_doors_fragment, container, false);

        mScrollView = (PullToRefreshPseudoScrollView) view.findViewById(R.id.garage_doors_scroll_view);
        // Inflated without attaching and handed to mScrollView.setChild further down. Until then
        // its views can only be found through scrollViewContent, not through view.
        LinearLayout scrollViewContent = (LinearLayout) inflater.inflate(R.layout.garage_doors_fragment_scrollable_content, mScrollView, false);
        mDoorsListLayout = (LinearLayout) scrollViewContent.findViewById(R.id.garage_doors_list);

        mSingleDoorLayout = (LinearLayout) scrollViewContent.findViewById(R.id.garage_doors_single_door_layout);

        mSingleDoorImage = (TextView) scrollViewContent.findViewById(R.id.garage_doors_current_state_icon);
        mSingleDoorName = (TextView) scrollViewContent.findViewById(R.id.garage_doors_current_door_name);
        mSingleDoorState = (TextView) scrollViewContent.findViewById(R.id.garage_doors_current_state_text);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !getMainActivity().isInTabletLandscapeMode())
        {
            //In landscape (outside tablet landscape mode) the buttons are inflated inside the scrollable content,
            //otherwise they are inflated into the fixed part of the fragment layout.
            ViewStub viewStub = (ViewStub) scrollViewContent.findViewById(R.id.garage_buttons_stub);
            // Inflating replaces the stub, so the buttons layout is looked up afterwards by its
            // own id.
            viewStub.inflate();

            mDoorButtonsLayout = (LinearLayout) scrollViewContent.findViewById(R.id.garage_doors_buttons_layout);
        }
        else
        {
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.garage_buttons_stub);
            viewStub.inflate();

            mDoorButtonsLayout = (LinearLayout) view.findViewById(R.id.garage_doors_buttons_layout);
        }

        mOpenButton = (LinearLayout) mDoorButtonsLayout.findViewById(R.id.garage_doors_open_button);
        mCloseButton = (LinearLayout) mDoorButtonsLayout.findViewById(R.id.garage_doors_close_button);
        TextView openButtonGlyph = (TextView) mDoorButtonsLayout.findViewById(R.id.garage_doors_open_button_glyph);
        TextView closeButtonGlyph = (TextView) mDoorButtonsLayout.findViewById(R.id.garage_doors_close_button_glyph);

        // Looked up in the fragment layout rather than the scroll content, so it stays visible
        // when setGarageDoorItemList hides the scroll view for an empty list.
        mNoDoorsText = (TextView) view.findViewById(R.id.no_garage_doors_found_text);

        // The buttons stay hidden until a list response with at least one door arrives.
        mOpenButton.setVisibility(View.GONE);
        mCloseButton.setVisibility(View.GONE);

        mDoorViewItems = new ArrayList<>();

        mScrollView.setChild(scrollViewContent);
        // setGarageDoorItemList ends this refresh state with refreshFinished on every path.
        mScrollView.setRefreshing();

        if (savedInstanceState != null)
        {
            // The restored value is always false, because onSaveInstanceState writes nothing else.
            mFirstTime = savedInstanceState.getBoolean("FIRST_TIME");
        }

        mOpenButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In single-door mode this list always holds that door's id, so the confirmation
                // opens without any row being checked.
                ArrayList<Integer> ids = getCheckedDoorIds();

                if (ids.size() > 0)
                {
                    //3 = open
                    showFragmentDialog(createCommandConfirmationDialog(R.string.garage_doors_dialog_confirmation_message_open, 3));
                }
                else
                {
                    showGenericFragmentDialog(R.string.garage_doors_you_must_select_one_garage_door);
                }
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ArrayList<Integer> ids = getCheckedDoorIds();

                if (ids.size() > 0)
                {
                    //2 = closed
                    showFragmentDialog(createCommandConfirmationDialog(R.string.garage_doors_dialog_confirmation_message_close, 2));
                }
                else
                {
                    showGenericFragmentDialog(R.string.garage_doors_you_must_select_one_garage_door);
                }
            }
        });

        setGlyph(openButtonGlyph, '\ue645');
        setGlyph(closeButtonGlyph, '\ue642');

        // If an open/close request from an earlier instance of this fragment is still active, its
        // listener is pointed at this instance. A canceled dialog then restores door states in the
        // fragment that is actually on screen.
        BaseMainActivityTokenRequestListener<?> activeListener = getApplicationInstance().getActiveListener();
        if (activeListener != null && activeListener instanceof OpenCloseGarageDoorsRequestListener)
        {
            ((OpenCloseGarageDoorsRequestListener)activeListener).updateFragRef(this);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Always false, so any instance restored from this bundle skips the automatic refresh in
        // onStart.
        outState.putBoolean("FIRST_TIME", false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The cached list is drawn first so the screen fills before any network response.
        GetGarageDoorsListResponse cachedResponse = getCachedResponse(GetGarageDoorsListResponse.class);
        if (cachedResponse != null)
        {
            setGarageDoorItemList(cachedResponse);
        }

        // A refresh is requested only when all three hold: no command's slow listener is
        // registered, the cache asks to be refreshed, and this is not a restored instance.
        if (mSlowListener == null && shouldRefreshCachedResponse(GetGarageDoorsListResponse.class) && mFirstTime)
        {
            doRefresh();
        }
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new GarageDoorsPermissionsChecker();
    }

    @Override
    public boolean hasTitle()
    {
        return true;
    }

    @Override
    public int getTitleResource()
    {
        return R.string.menu_garage;
    }

    @Override
    public boolean canRefresh()
    {
        return true;
    }

    @Override
    public void doRefresh()
    {
        // A value of -1 means no customer is selected; in that case no request is queued.
        int selectedCustomerId = getSelectedCustomerId();

        if (selectedCustomerId != -1)
        {
            GarageDoorsListRequest request = new GarageDoorsListRequest(selectedCustomerId);
            // The listener caches the response and then draws it on the UI thread.
            request.setListener(new GarageDoorsListRequestListener(request));

            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }
    }

    @Override
    public PullToRefreshView getRefreshableView()
    {
        return mScrollView;
    }

    @Override
    protected String getSlowListenerKey()
    {
        // The key is the polling listener's class name, the same type that the confirmation dialog
        // registers as the slow listener.
        return GarageDoorsListPollingRequestListener.class.getCanonicalName();
    }

    @Override
    public void slowListenerFinished()
    {
        // Redraws from whatever list is cached when the slow listener ends. The redraw is posted
        // with runOnUiThread because views may only be changed on the UI thread.
        final GetGarageDoorsListResponse cachedResponse = getCachedResponse(GetGarageDoorsListResponse.class);
        if (cachedResponse != null)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    setGarageDoorItemList(cachedResponse);
                }
            });
        }
    }

    /**
     * Must run on the UI thread. It switches between the single-door view, the multi-door list and
     * the no-doors message, sets mMultipleDoorsMode and the button states, and always ends the
     * pull-to-refresh state.
     */
    private void setGarageDoorItemList(GetGarageDoorsListResponse response)
    {

        ArrayList<GarageDoorItem> items = response.getGarageDoorsList();
        if (items.size() > 0)
        {
            // Reset before the scan so that a list with no remote-capable door hides the button
            // bar again.
            mHasAtLeastOneRemoteControlledDoor = false;
            for (GarageDoorItem item : items)
            {
                if (item.getSupportsRemoteControl())
                {
                    mHasAtLeastOneRemoteControlledDoor = true;
                    break;
                }
            }

            mOpenButton.setVisibility(View.VISIBLE);
            mCloseButton.setVisibility(View.VISIBLE);
            // Both buttons are made visible, but the whole bar stays hidden unless a door supports
            // remote control.
            mDoorButtonsLayout.setVisibility(mHasAtLeastOneRemoteControlledDoor == false ? View.GONE : View.VISIBLE);

            if (items.size() > 1)
            {
                mMultipleDoorsMode = true;

                // Rows are rebuilt only when the door count changes; otherwise the existing rows
                // are updated in place and keep their checked flags. For example, two doors polled
                // again are refreshed in place, while a third door appearing rebuilds all three
                // rows and clears every check.
                boolean needToUpdate = items.size() != mDoorViewItems.size();

                if (needToUpdate)
                {
                    mDoorViewItems.clear();

                    for (GarageDoorItem item : items)
                    {
                        mDoorViewItems.add(new GarageDoorViewItem(item));
                    }

                    updateMultiDoorUi();
                }
                else
                {
                    // Rows are matched to new items by door id. A row whose id is missing from the
                    // new list keeps its previous item.
                    for (GarageDoorViewItem item : mDoorViewItems)
                    {
                        for (GarageDoorItem garageDoorItem : items)
                        {
                            if (item.getGarageDoorItem().getGarageDoorId() == garageDoorItem.getGarageDoorId())
                            {
                                item.refreshView(garageDoorItem);
                                break;
                            }
                        }
                    }
                }

                // Passing 0 enables both buttons whenever the write permission is held, whatever
                // rows are still checked; the row click listener narrows them again on the next
                // toggle.
                updateOpenCloseButtons(0);

                mDoorsListLayout.setVisibility(View.VISIBLE);
                mSingleDoorLayout.setVisibility(View.GONE);
            }
            else
            {
                mMultipleDoorsMode = false;
                mSingleDoor = items.get(0);

                // A new pulse animation for the single door's icon and state text is registered
                // under the door id on every response.
                ProgressPulseAnimation anim = new ProgressPulseAnimation(mSingleDoorImage, mSingleDoorState);
                registerAnimation(mSingleDoor.getGarageDoorId(), anim);

                // While a command is polling, the door is given the commanded state instead of the
                // reported one, so the view does not flip back before the command completes.
                if (mSlowListener != null && mSlowListener.isPolling())
                {
                    anim.start();
                    mSingleDoor.setGarageDoorStatus(mSlowListener.getDesiredState(mSingleDoor.getGarageDoorId()));
                }

                updateSingleDoorUi(mSingleDoor.getGarageDoorStatus());
                updateOpenCloseButtons(mSingleDoor.getGarageDoorStatus());

                mDoorsListLayout.setVisibility(View.GONE);
                mSingleDoorLayout.setVisibility(View.VISIBLE);
            }

            mScrollView.setVisibility(View.VISIBLE);
            mNoDoorsText.setVisibility(View.GONE);
        }
        else
        {
            // An empty list hides the scroll view and the button bar and shows the message.
            // mSingleDoor and the rows are left as they were.
            mMultipleDoorsMode = false;
            mScrollView.setVisibility(View.GONE);
            mDoorButtonsLayout.setVisibility(View.GONE);
            mNoDoorsText.setVisibility(View.VISIBLE);
        }

        // Called on both branches, so an empty response also ends the refresh state.
        mScrollView.refreshFinished();
    }

    //Returns 0 when nothing is checked or the checked states differ, the door's state for a single checked door,
    //and 27 when several doors are checked.
    private int getMultiDoorState()
    {
        // Example: checked rows with states 2 and 3 make result 2, then 0, and the loop stops.
        // itemCounter is then 2, so 27 is returned. A single checked row with state 3 returns 3.
        int result = 0;
        int itemCounter = 0;

        for (GarageDoorViewItem item : mDoorViewItems)
        {
            if (item.isChecked())
            {
                itemCounter++;
                if (result == 0)
                {
                    result = item.getGarageDoorItem().getGarageDoorStatus();
                }
                else if (result != item.getGarageDoorItem().getGarageDoorStatus())
                {
                    result = 0;
                    break;
                }
            }
        }

        if (itemCounter > 1)
        {
            // Any selection of two or more rows returns 27; updateOpenCloseButtons resolves that
            // case by scanning the checked rows again.
            result = 27;
        }

        return result;
    }

    /**
     * State 2 shows closed and state 3 shows open, each with its own glyph and color; any other
     * value shows unknown in gray. It reads mSingleDoor's name, so mSingleDoor must already be
     * set.
     */
    private void updateSingleDoorUi(int doorState)
    {
        char glyph;
        int textColor;
        switch (doorState)
        {
            case 2:
                glyph = '\ue641';
                mSingleDoorState.setText(R.string.closed);
                textColor = getColor(R.color.garage_closed);
                break;
            case 3:
                glyph = '\ue647';
                mSingleDoorState.setText(R.string.open);
                textColor = getColor(R.color.garage_open);
                break;
            default:
                glyph = '\ue641';
                mSingleDoorState.setText(R.string.unknown);
                textColor = getResources().getColor(R.color.button_gray);
        }

        mSingleDoorName.setText(mSingleDoor.getGarageDoorName());
        mSingleDoorState.setTextColor(textColor);
        setGlyph(mSingleDoorImage, glyph);
        mSingleDoorImage.setTextColor(textColor);
    }

    /**
     * Replaces the list's children with each row followed by a divider. Nothing happens while the
     * fragment is not added to its activity, although the row objects already exist.
     */
    private void updateMultiDoorUi()
    {
        if (this.isAdded())
        {
            // Clearing first prevents rows from being added twice when the list is rebuilt.
            mDoorsListLayout.removeAllViews();

            for (GarageDoorViewItem item : mDoorViewItems)
            {
                mDoorsListLayout.addView(item.getRow());
                mDoorsListLayout.addView(createDivider());
            }
        }
    }

    /**
     * Without write permission 32, both buttons are dimmed. Otherwise state 0 enables both, 2
     * enables only open, 3 enables only close, 27 rescans the checked rows, and any other value
     * disables both.
     */
    private void updateOpenCloseButtons(int garageDoorState)
    {
        if (!hasWritePermission(32))
        {
            updateButton(mOpenButton, false);
            updateButton(mCloseButton, false);
        }
        else
        {
            int lastCheckedState = 0;
            boolean sameState = true;
            switch (garageDoorState)
            {
                case 0:
                    updateButton(mOpenButton, true);
                    updateButton(mCloseButton, true);
                    break;
                case 2:
                    updateButton(mOpenButton, true);
                    updateButton(mCloseButton, false);
                    break;
                case 3:
                    updateButton(mOpenButton, false);
                    updateButton(mCloseButton, true);
                    break;
                case 27:
                    // Example: checked states 2 and 2 leave lastCheckedState at 2 with sameState
                    // true, so only open is enabled. Checked states 3 and 2 enable both buttons
                    // and set sameState false, so neither branch below runs.
                    for (GarageDoorViewItem item : mDoorViewItems)
                    {
                        if (item.isChecked())
                        {
                            if (lastCheckedState == 0)
                            {
                                lastCheckedState = item.getGarageDoorItem().getGarageDoorStatus();
                            }
                            else if (lastCheckedState != item.getGarageDoorItem().getGarageDoorStatus())
                            {
                                updateButton(mOpenButton, true);
                                updateButton(mCloseButton, true);
                                sameState = false;
                            }
                        }
                    }

                    if (lastCheckedState == 3 && sameState)
                    {
                        updateButton(mOpenButton, false);
                        updateButton(mCloseButton, true);
                    }
                    else if (lastCheckedState == 2 && sameState)
                    {
                        updateButton(mOpenButton, true);
                        updateButton(mCloseButton, false);
                    }

                    break;
                default:
                    updateButton(mOpenButton, false);
                    updateButton(mCloseButton, false);
                    break;
            }
        }
    }

    /**
     * Expects the button's first two children to be its glyph and label TextViews. Disabling also
     * stops clicks on the layout itself.
     */
    private void updateButton(LinearLayout button, boolean enabled)
    {
        button.setEnabled(enabled);

        TextView glyph = (TextView) button.getChildAt(0);
        TextView text = (TextView) button.getChildAt(1);

        int color = glyph.getCurrentTextColor();
        // Only the alpha changes, and the label takes the glyph's color. For example, glyph color
        // 0xFF336699 disabled becomes 0x7F336699 on both views.
        int alpha = enabled ? 255 : 127;

        color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));

        glyph.setTextColor(color);
        text.setTextColor(color);
    }

    /**
     * In multi-door mode, returns the ids of the checked rows in list order; otherwise returns the
     * single door's id.
     */
    private ArrayList<Integer> getCheckedDoorIds()
    {
        ArrayList<Integer> ids = new ArrayList<>();

        if (mMultipleDoorsMode)
        {
            for (GarageDoorViewItem item : mDoorViewItems)
            {
                if (item.isChecked())
                {
                    ids.add(item.getGarageDoorItem().getGarageDoorId());
                }
            }
        }
        else
        {
            ids.add(mSingleDoor.getGarageDoorId());
        }

        return ids;
    }

    /**
     * Walks the rows in the same order as getCheckedDoorIds, so index i of both lists describes
     * the same door. onDialogCanceled relies on this pairing.
     */
    private ArrayList<Integer> getCheckedDoorStates()
    {
        ArrayList<Integer> states = new ArrayList<>();

        if (mMultipleDoorsMode)
        {
            for (GarageDoorViewItem item : mDoorViewItems)
            {
                if (item.isChecked())
                {
                    states.add(item.getGarageDoorItem().getGarageDoorStatus());
                }
            }
        }
        else
        {
            states.add(mSingleDoor.getGarageDoorStatus());
        }

        return states;
    }

    /**
     * desiredState is 3 from the open button and 2 from the close button. The positive button
     * sends the command and updates the views optimistically.
     */
    private AlarmDialogFragment createCommandConfirmationDialog(final int confirmationStringResourceId, final int desiredState)
    {
        return new AlarmDialogFragment()
        {
            @Override
            protected String getMessage()
            {
                return getString(confirmationStringResourceId);
            }

            @Override
            protected void initPositiveButton(TextView button)
            {
                //Requests all checked doors to change to the desired state.
                button.setText(R.string.garage_doors_dialog_confirmation_button_positive);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Ids and states are read before the statuses are overwritten below, so
                        // originalStates keeps the values from before the command for restoring
                        // them on cancel.
                        ArrayList<Integer> checkedIds = getCheckedDoorIds();
                        ArrayList<Integer> originalStates = getCheckedDoorStates();

                        // The follow-up list request is built now but not queued. Its polling
                        // listener is registered as the slow listener so that redraws show the
                        // desired state while polling, and the open/close listener queues the
                        // request later.
                        GarageDoorsListRequest gdlRequest = new GarageDoorsListRequest(GarageDoorsFragment.this.getSelectedCustomerId());
                        GarageDoorsListPollingRequestListener gdlListener = new GarageDoorsListPollingRequestListener(gdlRequest, getMainActivity(), GarageDoorsFragment.this, checkedIds, originalStates, desiredState);
                        gdlRequest.setListener(gdlListener);
                        GarageDoorsFragment.this.registerSlowListener(gdlListener);

                        OpenCloseGarageDoorsRequest request = new OpenCloseGarageDoorsRequest(GarageDoorsFragment.this.getSelectedCustomerId(), checkedIds, desiredState);

                        // The listener gets the follow-up request and the paired ids and original
                        // states, so it can either continue the polling or undo the optimistic
                        // update.
                        OpenCloseGarageDoorsRequestListener openCloseGarageDoorsRequestListener = new OpenCloseGarageDoorsRequestListener(request, gdlRequest, checkedIds, originalStates);
                        request.setListener(openCloseGarageDoorsRequestListener);
                        getApplicationInstance().getRequestProcessor().queueRequest(request);

                        // The buttons follow the desired state right away: 3 leaves only close
                        // enabled, 2 leaves only open enabled.
                        updateOpenCloseButtons(desiredState);
                        if (!mMultipleDoorsMode)
                        {
                            updateSingleDoorUi(desiredState);
                        }
                        else
                        {
                            for (GarageDoorViewItem item : mDoorViewItems)
                            {
                                if (checkedIds.contains(item.getGarageDoorItem().getGarageDoorId()))
                                {
                                    // The row's item is given the desired state so the row redraws
                                    // as open or closed before any new list arrives.
                                    item.getGarageDoorItem().setGarageDoorStatus(desiredState);
                                    item.refreshView();
                                }
                            }
                        }

                        // Starts the pulse animations registered for the doors.
                        GarageDoorsFragment.this.startAnimations();
                        GarageDoorsFragment.this.showProgressIndicator(false);
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(TextView button)
            {
                button.setText(R.string.garage_doors_dialog_confirmation_button_negative);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        getDialog().dismiss();
                    }
                });
            }
        };
    }

    /**
     * Caches each valid response on the thread that delivers it, then posts the redraw to the UI
     * thread. The progress indicator is hidden when the request finishes.
     */
    private class GarageDoorsListRequestListener extends BaseMainActivityTokenRequestListener<GetGarageDoorsListResponse>
    {
        public GarageDoorsListRequestListener(GarageDoorsListRequest request)
        {
            super(GarageDoorsFragment.this.getApplicationInstance(), GarageDoorsFragment.this.getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(final GetGarageDoorsListResponse response)
        {
            GarageDoorsFragment.this.cacheResponse(response);

            GarageDoorsFragment.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    setGarageDoorItemList(response);
                }
            });
        }

        @Override
        protected void doRequestFinished()
        {
            GarageDoorsFragment.this.hideProgressIndicator();
        }
    }

    /**
     * Holds what an open/close command needs afterwards: the follow-up list request, the command's
     * door ids, the original states paired with those ids by index, and a fragment reference that
     * updateFragRef can move to a recreated fragment.
     */
    private class OpenCloseGarageDoorsRequestListener extends BaseMainActivityTokenRequestListener<OpenCloseGarageDoorsResponse>
    {
        private GarageDoorsListRequest mmCompletedRequest;
        private ArrayList<Integer> mmGarageDoorIds;
        private ArrayList<Integer> mmOriginalStates;
        private RequestProcessor mmRequestProcessor;
        private GarageDoorsFragment mmFragRef;

        public OpenCloseGarageDoorsRequestListener(OpenCloseGarageDoorsRequest request, GarageDoorsListRequest completedRequest, ArrayList<Integer> garageDoorIds, ArrayList<Integer> originalStates)
        {
            super(GarageDoorsFragment.this.getApplicationInstance(), GarageDoorsFragment.this.getMainActivity(), request);
            mmCompletedRequest = completedRequest;
            mmGarageDoorIds = garageDoorIds;
            mmOriginalStates = originalStates;
            // The request processor is captured here so the delayed thread can queue the follow-up
            // request without going through the fragment.
            mmRequestProcessor = GarageDoorsFragment.this.getApplicationInstance().getRequestProcessor();
            mmFragRef = GarageDoorsFragment.this;
        }

        @Override
        protected void notifyTokenValid(OpenCloseGarageDoorsResponse response)
        {
            // After success, a new thread waits 5000 ms so the callback thread is not blocked. An
            // interrupt only shortens the wait, and the follow-up request is queued either way.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Thread.sleep(5000);
                    }
                    catch (InterruptedException e)
                    {
                    }

                    // The queued request carries the polling listener that was registered when the
                    // command was confirmed.
                    mmRequestProcessor.queueRequest(mmCompletedRequest);
                }
            }).start();
        }

        @Override
        protected void doRequestFinished()
        {
        }

        @Override
        protected void onDialogCanceled()
        {
            // Undoes the optimistic update. The slow listener is dropped before the redraw, since
            // while it reports polling the views show its desired state instead of the restored
            // one.
            mmFragRef.stopAnimations();
            mmFragRef.unregisterSlowListener();

            final GetGarageDoorsListResponse cachedResponse = mmFragRef.getCachedResponse(GetGarageDoorsListResponse.class);
            if (cachedResponse != null)
            {
                for (GarageDoorItem item : cachedResponse.getGarageDoorsList())
                {
                    // Ids and original states share indexes. For example, ids [7, 9] with states
                    // [2, 3] put door 7 back to 2 and door 9 back to 3 in the cached list.
                    for (int i = 0; i < mmGarageDoorIds.size(); i++)
                    {
                        if (item.getGarageDoorId() == mmGarageDoorIds.get(i))
                        {
                            item.setGarageDoorStatus(mmOriginalStates.get(i));
                        }
                    }
                }

                mmFragRef.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The redraw goes through the current fragment reference, which may be a
                        // newer instance than the one that sent the command.
                        mmFragRef.setGarageDoorItemList(cachedResponse);
                    }
                });
            }
        }

        public void updateFragRef(GarageDoorsFragment frag)
        {
            mmFragRef = frag;
        }
    }

    /**
     * One checkable row per door in multi-door mode. The checked flag is kept separately from the
     * CheckBox, and the row is only attached to the list by updateMultiDoorUi.
     */
    public class GarageDoorViewItem
    {
        private GarageDoorItem mmGarageDoorItem;
        private boolean mmChecked = false;

        /**
         * Inflated with the list as parent for layout parameters but not attached. As a field
         * initializer, it runs before the constructor body looks up its child views.
         */
        private View mmRow = LayoutInflater.from(getMainActivity()).inflate(R.layout.garage_doors_row, mDoorsListLayout, false);
        private CheckBox mmGarageDoorCheckBox;
        private TextView mmGarageDoorNameAndStatus;
        private TextView mmGarageDoorStatusGlyph;

        public GarageDoorViewItem(GarageDoorItem garageDoorItem)
        {
            mmGarageDoorCheckBox = (CheckBox) mmRow.findViewById(R.id.garage_door_check_box);
            mmGarageDoorNameAndStatus = (TextView) mmRow.findViewById(R.id.garage_door_name);
            mmGarageDoorStatusGlyph = (TextView) mmRow.findViewById(R.id.garage_door_status_image);

            ProgressPulseAnimation anim = new ProgressPulseAnimation(mmGarageDoorStatusGlyph, mmGarageDoorNameAndStatus);
            registerAnimation(garageDoorItem.getGarageDoorId(), anim);

            // A new row starts pulsing if a command that includes this door is still polling.
            if (mSlowListener != null && mSlowListener.isPolling())
            {
                if (mSlowListener.getIds().contains(garageDoorItem.getGarageDoorId()))
                {
                    anim.start();
                }
            }

            mmRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A disabled check box makes the whole row ignore taps. Otherwise the flag
                    // mirrors the toggled box, and the buttons are recomputed from all checked
                    // rows.
                    if (mmGarageDoorCheckBox.isEnabled())
                    {
                        mmGarageDoorCheckBox.toggle();
                        setChecked(mmGarageDoorCheckBox.isChecked());
                        updateOpenCloseButtons(getMultiDoorState());
                    }
                }
            });

            refreshView(garageDoorItem);
        }

        /**
         * Redraws with the current item after its status was changed in place.
         */
        public void refreshView()
        {
            refreshView(mmGarageDoorItem);
        }

        public void refreshView(GarageDoorItem item)
        {
            mmGarageDoorItem = item;

            // While polling, a door covered by the command is given the desired state, matching
            // the single-door view.
            if (mSlowListener != null && mSlowListener.isPolling())
            {
                if (mSlowListener.getIds().contains(mmGarageDoorItem.getGarageDoorId()))
                {
                    mmGarageDoorItem.setGarageDoorStatus(mSlowListener.getDesiredState(mmGarageDoorItem.getGarageDoorId()));
                }
            }

            // With no remote-capable door at all, the check box is removed from the layout. In a
            // mixed list, a door without remote control gets an invisible box, which keeps the
            // rows aligned.
            if (!mHasAtLeastOneRemoteControlledDoor)
            {
                mmGarageDoorCheckBox.setVisibility(View.GONE);
                mmGarageDoorCheckBox.setEnabled(false);
            }
            else if (!mmGarageDoorItem.getSupportsRemoteControl())
            {
                mmGarageDoorCheckBox.setVisibility(View.INVISIBLE);
                mmGarageDoorCheckBox.setEnabled(false);
            }
            else
            {
                mmGarageDoorCheckBox.setVisibility(View.VISIBLE);
                mmGarageDoorCheckBox.setEnabled(true);
            }

            // Example: a door named Left with state 3 shows as "Left " followed by the is_open
            // text, in the open color.
            String statusString = mmGarageDoorItem.getGarageDoorName() + " ";
            char glyph;
            int textColor;
            switch (mmGarageDoorItem.getGarageDoorStatus())
            {
                case 2:
                    statusString += getString(R.string.is_closed);
                    glyph = '\ue641';
                    textColor = getColor(R.color.garage_closed);
                    break;
                case 3:
                    statusString += getString(R.string.is_open);
                    glyph = '\ue647';
                    textColor = getColor(R.color.garage_open);
                    break;
                default:
                    statusString += getString(R.string.is_unknown);
                    glyph = '\ue641';
                    textColor = getResources().getColor(R.color.button_gray);
            }

            mmGarageDoorNameAndStatus.setText(statusString);
            setGlyph(mmGarageDoorStatusGlyph, glyph);
            mmGarageDoorStatusGlyph.setTextColor(textColor);
        }

        public boolean isChecked()
        {
            return mmChecked;
        }

        public GarageDoorItem getGarageDoorItem()
        {
            return mmGarageDoorItem;
        }

        public void setChecked(boolean checked)
        {
            mmChecked = checked;
        }

        public View getRow()
        {
            return mmRow;
        }
    }
}
