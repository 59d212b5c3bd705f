/*
 * Shows a customer's locks and sends lock or unlock commands for them. It switches between a
 * single-lock panel and a checkbox list depending on how many locks the list holds. Lists arrive
 * from the cached GetLocksListResponse or from a LocksListRequest, and setLockItemList rebuilds
 * the visible state from each one. Confirming a command queues a LockUnlockLocksRequest, moves the
 * screen at once to the desired state and registers a polling listener; that listener's list
 * request is queued five seconds after the command succeeds. Checked-row flags survive recreation
 * through the saved bundle and are matched to rows by position.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.LocksPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.ProgressPulseAnimation;
import com.lorvirio.alarmmobile.android.view.PullToRefreshPseudoScrollView;
import com.lorvirio.alarmmobile.android.view.PullToRefreshView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.client.RequestProcessor;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.LocksListPollingRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.LockUnlockLocksRequest;
import com.lorvirio.alarmmobile.android.webservice.request.LocksListRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetLocksListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.LockItem;
import com.lorvirio.alarmmobile.android.webservice.response.LockUnlockLocksResponse;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This fragment contains the UI for the locks feature.
 */
public class LocksFragment extends AlarmFragment {

    /**
     * Pull-to-refresh container whose child is the scrollable content inflated in onCreateView; it
     * is hidden when the list is empty.
     */
    private PullToRefreshPseudoScrollView mScrollView;
    private LinearLayout mLocksListLayout;
    private TextView mNoLocksText;
    private LinearLayout mSingleLockLayout;
    /**
     * Holds both command buttons. Depending on orientation it sits inside the scrolled content or
     * in the outer fragment view.
     */
    private LinearLayout mLockButtonsLayout;
    private LinearLayout mLockButton;
    private LinearLayout mUnlockButton;

    /**
     * True only while the latest list had more than one lock. getCheckedLockIds and the dialog's
     * positive button use it to choose between the rows and mSingleLock.
     */
    private boolean mMultipleLocksMode;
    /**
     * Set by setLockItemList before any row is built or refreshed, so each
     * LockViewItem.refreshView sees the value for the current list when deciding whether
     * checkboxes appear.
     */
    private boolean mHasAtLeastOneRemoteControlledLock;
    /**
     * One entry per lock in list order. Its size is compared with each new list to decide between
     * rebuilding rows and refreshing them in place.
     */
    private ArrayList<LockViewItem> mLockViewItems;
    /**
     * The lone lock when the list has exactly one entry. It is not changed in multi-lock mode.
     */
    private LockItem mSingleLock;

    private TextView mSingleLockImage;
    private TextView mSingleLockName;
    private TextView mSingleLockState;
    private TextView mSingleLockWarning;

    /**
     * Saved as false in onSaveInstanceState, so a recreated fragment shows cached data in onStart
     * without starting its own refresh.
     */
    private boolean mFirstTime = true;

    /**
     * The saved state passed to onCreateView, kept so that setLockItemList can restore checked
     * flags when a list arrives later.
     */
    private Bundle mBundle;

    /**
     * Checked flag per row position, applied to rows only when they are rebuilt. Rows beyond its
     * length keep their own flag.
     */
    private boolean[] mCheckedLocksList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.locks_fragment, container, false);

        mScrollView = (PullToRefreshPseudoScrollView) view.findViewById(R.id.locks_scroll_view);

        // Content that is placed inside the pull to refresh scroll view.
        LinearLayout auxLayout = (LinearLayout) inflater.inflate(R.layout.locks_fragment_scrollable_content,
                mScrollView, false);

        mLocksListLayout = (LinearLayout) auxLayout.findViewById(R.id.locks_list);
        mSingleLockLayout = (LinearLayout) auxLayout.findViewById(R.id.locks_single_lock_layout);
        mSingleLockImage = (TextView) auxLayout.findViewById(R.id.lock_current_state_icon);
        mSingleLockName = (TextView) auxLayout.findViewById(R.id.lock_current_lock_name);
        mSingleLockState = (TextView) auxLayout.findViewById(R.id.lock_current_state_text);
        mSingleLockWarning = (TextView) auxLayout.findViewById(R.id.lock_insecure_warning_text);

        // In phone landscape the button stub is inflated inside the scrolled content, so the
        // buttons scroll with the locks. Every other case inflates it into the outer view, outside
        // the scroll view.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !getMainActivity().isInTabletLandscapeMode()) {

            ViewStub stub = (ViewStub) auxLayout.findViewById(R.id.locks_buttons_stub);
            stub.inflate();

            mLockButtonsLayout = (LinearLayout) auxLayout.findViewById(R.id.locks_buttons_layout);
        } else {

            ViewStub stub = (ViewStub) view.findViewById(R.id.locks_buttons_stub);
            stub.inflate();

            mLockButtonsLayout = (LinearLayout) view.findViewById(R.id.locks_buttons_layout);
        }

        // Both buttons are looked up in whichever container was inflated, so later code never
        // needs to know which branch ran.
        mUnlockButton = (LinearLayout) mLockButtonsLayout.findViewById(R.id.unlock_button);
        mLockButton = (LinearLayout) mLockButtonsLayout.findViewById(R.id.lock_button);

        TextView unlockButtonGlyph = (TextView) mLockButtonsLayout.findViewById(R.id.unlock_button_glyph);
        TextView lockButtonGlyph = (TextView) mLockButtonsLayout.findViewById(R.id.lock_button_glyph);

        mNoLocksText = (TextView) view.findViewById(R.id.no_locks_found_text);

        mLockViewItems = new ArrayList<LockViewItem>();

        mScrollView.setChild(auxLayout);

        // The refreshing state lasts until setLockItemList calls refreshFinished.
        mScrollView.setRefreshing();

        // The image and buttons stay hidden until a non-empty list arrives; setLockItemList makes
        // them visible.
        mSingleLockImage.setVisibility(View.GONE);
        mLockButtonsLayout.setVisibility(View.GONE);

        if (savedInstanceState != null) {
            // A recreated instance reads the saved false here. With no saved state the field keeps
            // its initial true.
            mFirstTime = savedInstanceState.getBoolean("FIRST_TIME");
        }

        mBundle = savedInstanceState;

        mUnlockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In single-lock mode getCheckedLockIds always returns one ID, so the prompt to
                // select a lock can only appear in list mode. 3 is the desired state for unlock,
                // the value updateSingleLockUi shows as unlocked.
                ArrayList<Integer> ids = getCheckedLockIds();
                if (ids.size() > 0) {
                    showFragmentDialog(createCommandConfirmationDialog(R.string.locks_dialog_confirmation_message_unlock, 3));
                }
                else
                {
                    showGenericFragmentDialog(R.string.locks_you_must_select_one_lock);
                }
            }
        });

        mLockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<Integer> ids = getCheckedLockIds();
                if (ids.size() > 0) {
                    // 2 is the desired state for lock, the value updateSingleLockUi shows as
                    // locked.
                    showFragmentDialog(createCommandConfirmationDialog(R.string.locks_dialog_confirmation_message_lock, 2));
                }
                else
                {
                    showGenericFragmentDialog(R.string.locks_you_must_select_one_lock);
                }
            }
        });

        setGlyph(unlockButtonGlyph, '\ue6e8');
        setGlyph(lockButtonGlyph, '\ue640');
        setGlyph(mSingleLockImage, '\ue640');

        // If a lock/unlock listener is still active in the application instance, point it at this fragment.
        final BaseMainActivityTokenRequestListener<?> activeListener = getApplicationInstance().getActiveListener();

        // A listener held by the application instance can outlive the fragment that created it.
        // Pointing it at this instance lets onDialogCanceled rebuild the views now on screen.
        if (activeListener != null && activeListener instanceof LockUnlockLocksRequestListener)
        {
            ((LockUnlockLocksRequestListener) activeListener).updateFragRef(this);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("FIRST_TIME", false);

        // Copies each row's checked flag into the array by position, stopping at the array's
        // length. If no list has been applied yet the array is null, the loop writes nothing and
        // the bundle stores null.
        int c = 0;
        for (LockViewItem lockViewItem: mLockViewItems)
        {
            if (mCheckedLocksList != null && c < mCheckedLocksList.length)
            {
                mCheckedLocksList[c] = lockViewItem.isChecked();
            }
            c++;
        }

        outState.putBooleanArray("CHECKED_LOCKS_LIST", mCheckedLocksList);
    }

    @Override
    public void onStart() {

        super.onStart();

        // We have already requested this before,
        // so run with what we've got.
        GetLocksListResponse cachedResponse = getCachedResponse(GetLocksListResponse.class);

        // Showing the cached list first gives the screen content before any request returns.
        if (cachedResponse != null) {
            setLockItemList(cachedResponse);
        }

        // Refreshes only when no polling listener is registered, the cache is due for a refresh
        // and this is not a recreated instance.
        if (mSlowListener == null && shouldRefreshCachedResponse(GetLocksListResponse.class) && mFirstTime) {
            doRefresh();
        }
    }

    @Override
    public PermissionsChecker getPermissionsChecker() {
        return new LocksPermissionsChecker();
    }

    @Override
    public boolean hasTitle() {
        return true;
    }

    @Override
    public int getTitleResource() {
        return R.string.menu_locks;
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    @Override
    public void doRefresh() {

        final int customerId = getSelectedCustomerId();

        // -1 means no customer is selected; nothing is queued then.
        if (customerId != -1) {

            final LocksListRequest request = new LocksListRequest(customerId);
            request.setListener(new LocksListRequestListener(request));

            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }
    }

    @Override
    public PullToRefreshView getRefreshableView() {
        return mScrollView;
    }

    @Override
    protected String getSlowListenerKey() {
        return LocksListPollingRequestListener.class.getCanonicalName();
    }

    @Override
    public void slowListenerFinished() {

        // The view update is posted with runOnUiThread, like the other listener callbacks, because
        // views may only be changed on the UI thread.
        final GetLocksListResponse cachedResponse = getCachedResponse(GetLocksListResponse.class);

        if (cachedResponse != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLockItemList(cachedResponse);
                }
            });
        }
    }

    /**
     * Called from onStart, from list responses, when polling ends and after a cancelled command.
     * Each call sets the visibility of the list, the single-lock panel, the buttons and the
     * no-locks text from this list alone.
     */
    private void setLockItemList(GetLocksListResponse response) {

        ArrayList<LockItem> lockList = response.getLocksList();

        // Starts as all unchecked, one slot per lock. A saved bundle replaces it with the saved
        // array when one was saved, which may have a different length.
        mCheckedLocksList = new boolean[lockList.size()];

        if (mBundle != null && mBundle.getBooleanArray("CHECKED_LOCKS_LIST") != null)
        {
            mCheckedLocksList = mBundle.getBooleanArray("CHECKED_LOCKS_LIST");
        }

        if (lockList.size() > 0) {

            // Reset before the scan so that a new list without remote-capable locks hides the
            // buttons again.
            mHasAtLeastOneRemoteControlledLock = false;
            mSingleLockImage.setVisibility(View.VISIBLE);

            for (LockItem lockItem: lockList) { 
                if (lockItem.supportsRemoteLocking()) {
                    mHasAtLeastOneRemoteControlledLock = true;
                    break;
                }
            }

            mLockButtonsLayout.setVisibility(View.VISIBLE);
            // The buttons are shown only when at least one lock supports remote locking.
            mLockButtonsLayout.setVisibility(mHasAtLeastOneRemoteControlledLock
                    ? View.VISIBLE
                    : View.GONE);

            if (lockList.size() > 1) {

                mMultipleLocksMode = true;

                // Only the counts are compared. A different count, for example 3 locks then 4,
                // clears and rebuilds every row and reapplies checked flags by position. An equal
                // count keeps the rows and refreshes each from the new lock with the same ID.
                boolean listChanged = lockList.size() != mLockViewItems.size();

                if (listChanged) {

                    mLockViewItems.clear();

                    for (LockItem lockItem: lockList) {
                        mLockViewItems.add(new LockViewItem(lockItem));
                    }

                    updateMultiLockUi();
                } else {

                    for (LockViewItem mmLockViewItem: mLockViewItems) {

                        for (LockItem lockItem: lockList) {

                            // A row whose lock ID is not in the new list keeps its previous data.
                            if (mmLockViewItem.getLockItem().getLockId() == lockItem.getLockId()) {
                                mmLockViewItem.refreshView(lockItem);
                                break;
                            }
                        }
                    }
                }

                // 27 makes updateLockUnlockButtons compare the statuses of the checked rows itself
                // instead of using one status.
                updateLockUnlockButtons(27); // Multiple locks

                mLocksListLayout.setVisibility(View.VISIBLE);
                mSingleLockLayout.setVisibility(View.GONE);

            } else {

                mMultipleLocksMode = false;

                mSingleLock = lockList.get(0);

                // Sets the icon from the reported status before any polling override;
                // updateSingleLockUi then sets it again for the status finally shown.
                setGlyph(mSingleLockImage, mSingleLock.getLockStatus() == 2 ? '\ue640' : '\ue6e8');

                ProgressPulseAnimation pulseAnim = new ProgressPulseAnimation(mSingleLockImage, mSingleLockState);
                // A new animation is built and registered under the lock ID each time a
                // single-lock list is applied.
                registerAnimation(mSingleLock.getLockId(), pulseAnim);

                // While a command is being polled, the lock shows the state it was sent to rather
                // than the state the server last reported, and the pulse runs.
                if (mSlowListener != null && mSlowListener.isPolling()) {
                    pulseAnim.start();
                    mSingleLock.setLockStatus(mSlowListener.getDesiredState(mSingleLock.getLockId()));
                }

                updateSingleLockUi(mSingleLock.getLockStatus());

                // A lock that is not securely enrolled gets a tappable warning. Passing 0 selects
                // the case of updateLockUnlockButtons that enables both buttons when write
                // permission is held.
                if (mSingleLock.isSecurelyEnrolled()) {

                    updateLockUnlockButtons(mSingleLock.getLockStatus());

                } else {

                    mSingleLockWarning.setVisibility(View.VISIBLE);
                    mSingleLockWarning.setMovementMethod(LinkMovementMethod.getInstance());
                    mSingleLockWarning.setText(getLinkifiedWarningText());

                    updateLockUnlockButtons(0);
                }

                mLocksListLayout.setVisibility(View.GONE);
                mSingleLockLayout.setVisibility(View.VISIBLE);
            }

            mScrollView.setVisibility(View.VISIBLE);
            mNoLocksText.setVisibility(View.GONE);

        } else {

            // An empty list hides the scroll view and buttons and shows only the no-locks text.
            mMultipleLocksMode = false;

            mScrollView.setVisibility(View.GONE);
            mLockButtonsLayout.setVisibility(View.GONE);
            mNoLocksText.setVisibility(View.VISIBLE);
        }

        // Reached on every path, ending the refreshing state started in onCreateView or by a pull.
        mScrollView.refreshFinished();
    }

    /**
     * Folds the checked rows into one status for updateLockUnlockButtons. No checked row gives 0
     * and one checked row gives that lock's status. Two or more give 27 whatever their statuses:
     * checked rows at 2 and 3 reach count 2, so 27 is returned.
     */
    private int getMultiLockState()
    {
        int count = 0;
        int lockState = 0;

        for (LockViewItem lockView : mLockViewItems)
        {
            if (lockView.isChecked())
            {
                count++;

                if (lockState == 0)
                {
                    lockState = lockView.getLockItem().getLockStatus();
                }
                else
                {
                    if (lockState != lockView.getLockItem().getLockStatus())
                    {
                        // Set to this so that both the lock and unlock buttons will be enabled:
                        lockState = 0;
                        break;
                    }
                }
            }
        }

        if (count > 1)
        {
            lockState = 27;
        }

        return lockState;
    }

    /**
     * Maps 3 to unlocked and 2 to locked, each with its glyph and colour; any other status shows
     * unknown in gray. The name is read from mSingleLock, so this must run only after that field
     * is set.
     */
    private void updateSingleLockUi(int lockStatus) {

        final char lockGlyph;
        final int lockStringResource;
        final int lockColorResource;

        switch (lockStatus) {
            case 3:
                lockStringResource = R.string.unlocked;
                lockGlyph = '\ue6e8';
                lockColorResource = getColor(R.color.lock_unlocked);
                break;
            case 2:
                lockStringResource = R.string.locked;
                lockGlyph = '\ue640';
                lockColorResource = getColor(R.color.lock_locked);
                break;
            default:
                lockStringResource = R.string.unknown;
                lockGlyph = '\ue640';
                lockColorResource = getResources().getColor(R.color.button_gray);
                break;
        }

        mSingleLockName.setText(mSingleLock.getLockName());
        mSingleLockState.setText(lockStringResource);
        mSingleLockState.setTextColor(lockColorResource);
        setGlyph(mSingleLockImage, lockGlyph);
        mSingleLockImage.setTextColor(lockColorResource);
    }

    private void updateMultiLockUi() {

        // Skipped while the fragment is not added to an activity. Otherwise it removes every child
        // and re-adds each row followed by a divider, in list order.
        if (isAdded()) {

            mLocksListLayout.removeAllViews();

            int counter = 0;

            for (LockViewItem lockViewItem: mLockViewItems) {

                // Restores checked flags by position. setChecked also recalculates the buttons, so
                // they match the restored selection.
                if (counter < mCheckedLocksList.length)
                {
                    lockViewItem.setChecked(mCheckedLocksList[counter++]);
                }

                mLocksListLayout.addView(lockViewItem.getRow());
                mLocksListLayout.addView(createDivider());
            }
        }
    }

    /**
     * Without write permission both buttons are disabled whatever the status. With permission, 3
     * enables only lock, 2 only unlock and 0 both.
     */
    private void updateLockUnlockButtons(int lockStatus) {
        if (!hasWritePermission(17)) {
            updateButton(mUnlockButton, false);
            updateButton(mLockButton, false);
        } else {
            switch (lockStatus) {
                case 0:
                    updateButton(mUnlockButton, true);
                    updateButton(mLockButton, true);
                    break;
                case 3:
                    updateButton(mUnlockButton, false);
                    updateButton(mLockButton, true);
                    break;
                case 2:
                    updateButton(mUnlockButton, true);
                    updateButton(mLockButton, false);
                    break;
                case 27:
                {
                    // Walks the checked rows. Any status that differs from the first checked one
                    // enables both buttons and sets diffStates to false. If every checked row
                    // shares 3, or every one shares 2, the matching single-status rule is applied.
                    int lastIndeterminateState = 0;
                    boolean diffStates = true;

                    for (LockViewItem lockView : mLockViewItems)
                    {
                        if (lockView.isChecked())
                        {
                            if (lastIndeterminateState == 0)
                            {
                                lastIndeterminateState = lockView.getLockItem().getLockStatus();
                            }
                            else
                            {
                                if (lastIndeterminateState != lockView.getLockItem().getLockStatus())
                                {
                                    updateButton(mUnlockButton, true);
                                    updateButton(mLockButton, true);
                                    diffStates = false;
                                }
                            }
                        }
                    }

                    if (lastIndeterminateState == 3 && diffStates)
                    {
                        updateButton(mUnlockButton, false);
                        updateButton(mLockButton, true);
                    }
                    else if (lastIndeterminateState == 2 && diffStates)
                    {
                        updateButton(mUnlockButton, true);
                        updateButton(mLockButton, false);
                    }
                }
                break;
                // Any other state disables both buttons.
                default:
                    updateButton(mUnlockButton, false);
                    updateButton(mLockButton, false);
                    break;
            }
        }
    }

    /**
     * Expects the glyph as child 0 and the label as child 1. Only the alpha changes and the RGB is
     * read back from the glyph, so repeated calls switch cleanly: an enabled 0xFF3366CC becomes
     * 0x7F3366CC and back again.
     */
    private void updateButton(LinearLayout button, boolean enabled)
    {
        button.setEnabled(enabled);

        TextView glyph = (TextView) button.getChildAt(0);
        TextView text = (TextView) button.getChildAt(1);

        int originalColor = glyph.getCurrentTextColor();
        int newColor = Color.argb((enabled ? 255 : 127), Color.red(originalColor), Color.green(originalColor), Color.blue(originalColor));

        glyph.setTextColor(newColor);
        text.setTextColor(newColor);
    }

    private SpannableString getLinkifiedWarningText() {

        String basicText = getString(R.string.locks_insecure_warning);

        // Matches the first <u>...</u> pair whose inner text contains no '<'.
        Pattern p = Pattern.compile("\\<u\\>([^<]+)\\</u\\>");
        Matcher m = p.matcher(basicText);

        SpannableString spannableString;

        if (m.find()) {

            // m.start() is where the opening tag begins, and no tag comes before the first match.
            // Once the tags are stripped, the link text therefore begins at that same index.
            // Example: "Tap <u>here</u> now" gives start 4 and length 4, so the span covers "here"
            // at 4 to 8 of "Tap here now".
            final int linkStart = m.start();
            final int linkLength = m.group(1).length();

            // replaceAll strips every underline pair, but only the first one becomes a link.
            spannableString = new SpannableString(m.replaceAll("$1"));

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startNewFragment(new WebViewCallDealerFragment(), true);
                }
            }, linkStart, linkStart + linkLength, 0);

        } else {

            // Without an underline pair the text still goes through Html.fromHtml, so any other
            // markup it holds is rendered.
            spannableString = new SpannableString(Html.fromHtml(basicText));
        }

        return spannableString;
    }

    /**
     * Returns the IDs of the checked rows in list mode, or the lone lock's ID otherwise.
     */
    private ArrayList<Integer> getCheckedLockIds() {

        ArrayList<Integer> lockIdList = new ArrayList<Integer>();

        if (mMultipleLocksMode) {
            for (LockViewItem lockViewItem: mLockViewItems) {
                if (lockViewItem.isChecked()) {
                    lockIdList.add(lockViewItem.getLockItem().getLockId());
                }
            }
        } else {
            lockIdList.add(mSingleLock.getLockId());
        }

        return lockIdList;
    }
    
    /**
     * Built in the same order as getCheckedLockIds, so index i of both lists describes the same
     * lock; onDialogCanceled depends on that pairing.
     */
    private ArrayList<Integer> getCheckedLockStates() {
        ArrayList<Integer> lockStateList = new ArrayList<Integer>();

        if (mMultipleLocksMode) {
            for (LockViewItem lockViewItem: mLockViewItems) {
                if (lockViewItem.isChecked()) {
                    lockStateList.add(lockViewItem.getLockItem().getLockStatus());
                }
            }
        } else {
            lockStateList.add(mSingleLock.getLockStatus());
        }

        return lockStateList;
    }

    /**
     * desiredState is 2 for lock or 3 for unlock, as passed by the two button handlers.
     */
    private AlarmDialogFragment createCommandConfirmationDialog(final int confirmationStringResourceId,
            final int desiredState) {

        return new AlarmDialogFragment() {

            @Override
            protected String getMessage() {
                return getString(confirmationStringResourceId);
            }

            @Override
            protected void initPositiveButton(TextView buttonView) {
                buttonView.setText(R.string.locks_dialog_confirmation_button_positive);
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // IDs and original states are captured before any view or LockItem
                        // changes, so a cancel can put them back.
                        ArrayList<Integer> checkedLocks = getCheckedLockIds();
                        ArrayList<Integer> originalLockStates = getCheckedLockStates();

                        // This list request is not queued here. It goes to
                        // LockUnlockLocksRequestListener, which queues it five seconds after the
                        // command succeeds. Its polling listener is registered now, so rows and
                        // the single lock built in the meantime show the desired state.
                        LocksListRequest llRequest = new LocksListRequest(getSelectedCustomerId());
                        LocksListPollingRequestListener llListener = new LocksListPollingRequestListener(
                                llRequest,
                                getMainActivity(),
                                LocksFragment.this,
                                checkedLocks,
                                originalLockStates,
                                desiredState);

                        llRequest.setListener(llListener);
                        registerSlowListener(llListener);

                        LockUnlockLocksRequest request = new LockUnlockLocksRequest(
                                getSelectedCustomerId(),
                                checkedLocks,
                                desiredState);

                        request.setListener(new LockUnlockLocksRequestListener(request, llRequest, checkedLocks,
                                originalLockStates));

                        getApplicationInstance().getRequestProcessor().queueRequest(request);

                        // Updates the screen before any response arrives. In list mode, unchecking
                        // each commanded row below recalculates the buttons again from the
                        // remaining selection.
                        updateLockUnlockButtons(desiredState);

                        if (!mMultipleLocksMode) {
                            updateSingleLockUi(desiredState);
                        } else {
                            for (LockViewItem lockViewItem : mLockViewItems) {

                                if (checkedLocks.contains(lockViewItem.getLockItem().getLockId())) {
                                    // The row's LockItem is changed in place to the desired state,
                                    // so the row keeps showing it until a new list replaces that
                                    // item.
                                    lockViewItem.getLockItem().setLockStatus(desiredState);
                                    setGlyph(lockViewItem.mmLockStatusGlyph, lockViewItem.getLockItem()
                                            .getLockStatus() == 2 ? '\ue640' : '\ue6e8');
                                    lockViewItem.setChecked(false);
                                    lockViewItem.refreshView();
                                }
                            }
                        }

                        if (isAccessibilityEnabled()) {
                            switch (desiredState) {
                                case 2:
                                    speak(getString(R.string.locks_lock_command_sent));
                                    break;
                                case 3:
                                    speak(getString(R.string.locks_unlock_command_sent));
                                    break;
                                default:
                                    break;
                            }
                        }
                        
                        startAnimations();
                        showProgressIndicator(false);
                        // The dialog is dismissed only after the command is queued and the screen
                        // updated.
                        getDialog().dismiss();
                    }
                });
            }

            @Override
            protected void initNegativeButton(TextView buttonView) {
                buttonView.setText(R.string.locks_dialog_confirmation_button_negative);
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }
                });
            }
        };
    }

    /**
     * Loads the list for a refresh. A valid response is cached first, then applied on the UI
     * thread.
     */
    private class LocksListRequestListener extends BaseMainActivityTokenRequestListener<GetLocksListResponse> {

        public LocksListRequestListener(LocksListRequest request) {
            super(LocksFragment.this.getApplicationInstance(), LocksFragment.this.getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(final GetLocksListResponse response) {

            // Caching before the view update lets onStart and slowListenerFinished reuse this list
            // later.
            cacheResponse(response);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLockItemList(response);
                }
            });
        }

        @Override
        protected void doRequestFinished() {
            hideProgressIndicator();
        }
    }

    /**
     * Follows up a lock or unlock command. Success schedules the polling list request; a cancelled
     * dialog rolls the cached list back to the states captured before the command.
     */
    private class LockUnlockLocksRequestListener extends BaseMainActivityTokenRequestListener<LockUnlockLocksResponse> {

        private LocksListRequest mmCompletedRequest;
        private RequestProcessor mmRequestProcessor;
        private ArrayList<Integer> mmOriginalStates;
        private ArrayList<Integer> mmLockIds;

        /**
         * Starts as the creating fragment and is replaced through updateFragRef when a new
         * instance is created, so the rollback reaches the views on screen.
         */
        private LocksFragment mmFragRef;

        public LockUnlockLocksRequestListener(LockUnlockLocksRequest unlockLocksRequest,
                LocksListRequest completedRequest, ArrayList<Integer> lockIds, ArrayList<Integer> originalStates) {
            super(LocksFragment.this.getApplicationInstance(), LocksFragment.this.getMainActivity(), unlockLocksRequest);

            mmCompletedRequest = completedRequest;
            mmLockIds = lockIds;
            mmOriginalStates = originalStates;
            mmRequestProcessor = LocksFragment.this.getApplicationInstance().getRequestProcessor();
            mmFragRef = LocksFragment.this;
        }

        @Override
        protected void notifyTokenValid(LockUnlockLocksResponse response) {
            // The wait runs on its own thread, so the callback's thread is not held for five
            // seconds. An interrupt only ends the wait early, and the request is still queued.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        /* no-op */
                    }
                    // Queues the same LocksListRequest whose polling listener the confirmation
                    // dialog registered.
                    mmRequestProcessor.queueRequest(mmCompletedRequest);
                }
            }).start();
        }

        @Override
        protected void doRequestFinished() {

        }

        @Override
        protected void onDialogCanceled() {
            // In this case, we have to just reset the locks to their
            // last state.
            mmFragRef.stopAnimations();
            // Stops the pulses and drops the polling listener before restoring, so rebuilt rows no
            // longer replace statuses with the desired state.
            mmFragRef.unregisterSlowListener();

            final GetLocksListResponse cachedResponse = mmFragRef.getCachedResponse(GetLocksListResponse.class);

            if (cachedResponse != null) {

                // Restores each commanded lock's captured status by matching its ID with position
                // i of the paired lists; locks that were not commanded are left as they are.
                // Example: IDs [5, 9] with states [2, 3] set lock 9 back to 3.
                for (LockItem lockItem : cachedResponse.getLocksList()) {
                    for (int i = 0; i < mmLockIds.size(); i++) {
                        if (lockItem.getLockId() == mmLockIds.get(i)) {
                            lockItem.setLockStatus(mmOriginalStates.get(i));
                        }
                    }
                }

                mmFragRef.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reapplies the edited cached list through the normal path, which rebuilds
                        // both layouts.
                        mmFragRef.setLockItemList(cachedResponse);
                    }
                });
            }
        }
        
        public void updateFragRef(LocksFragment fragRef)
        {
            mmFragRef = fragRef;
        }
    }

    /**
     * One row of the multi-lock list, tying a LockItem to its inflated views and its checked flag.
     */
    public class LockViewItem {

        private LockItem mmLockItem;
        private View mmRow;

        private CheckBox mmLockCheckBox;
        private TextView mmLockInsecureGlyph;
        private TextView mmLockName;
        private TextView mmLockStatus;
        private TextView mmLockStatusGlyph;
        private TextView mmLockWarningText;

        /**
         * Kept alongside the checkbox state; setChecked updates both, and getMultiLockState reads
         * this flag.
         */
        private boolean mmChecked = false;

        public LockViewItem(LockItem lockItem) {

            mmLockItem = lockItem;
            mmRow = LayoutInflater.from(getMainActivity()).inflate(R.layout.lock_row, mLocksListLayout, false);

            mmLockCheckBox = (CheckBox) mmRow.findViewById(R.id.lock_check_box);
            mmLockInsecureGlyph = (TextView) mmRow.findViewById(R.id.lock_insecure_glyph);
            mmLockName = (TextView) mmRow.findViewById(R.id.lock_name);
            mmLockStatus = (TextView) mmRow.findViewById(R.id.lock_status);
            mmLockStatusGlyph = (TextView) mmRow.findViewById(R.id.lock_status_image);
            mmLockWarningText = (TextView) mmRow.findViewById(R.id.lock_insecure_warning_text);

            setGlyph(mmLockInsecureGlyph, '\ue6e4');
            setGlyph(mmLockStatusGlyph, mmLockItem.getLockStatus() == 2 ? '\ue640' : '\ue6e8');

            ProgressPulseAnimation pulseAnim = new ProgressPulseAnimation(mmLockStatusGlyph, mmLockStatus);
            registerAnimation(lockItem.getLockId(), pulseAnim);

            // A row built while polling pulses only if its lock is among the commanded IDs.
            if (mSlowListener != null && mSlowListener.isPolling() && mSlowListener.getIds().contains(lockItem.getLockId())) {
                pulseAnim.start();
            }

            mmRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored when the checkbox is disabled, which refreshView does for
                    // hidden, non-remote and insecure locks.
                    if (mmLockCheckBox.isEnabled()) {
                        mmLockCheckBox.toggle();
                        setChecked(mmLockCheckBox.isChecked());
                        updateLockUnlockButtons(getMultiLockState());
                    }
                }
            });

            refreshView(lockItem);
        }

        public void refreshView() {
            refreshView(mmLockItem);
        }

        /**
         * Replaces the held LockItem, then reapplies the polling override, the checkbox visibility
         * and the status text and colours. The status glyph's character is not changed here; the
         * constructor and the confirmation dialog set it.
         */
        public void refreshView(LockItem lockItem) {

            mmLockItem = lockItem;

            if (mSlowListener != null && mSlowListener.isPolling() && mSlowListener.getIds().contains(mmLockItem.getLockId())) {
                mmLockItem.setLockStatus(mSlowListener.getDesiredState(mmLockItem.getLockId()));
            }

            // GONE removes the checkbox's space when no lock in the list is remote-capable.
            // INVISIBLE, used for a single lock that cannot be commanded, keeps its space in the
            // row.
            if (!mHasAtLeastOneRemoteControlledLock) {

                mmLockCheckBox.setVisibility(View.GONE);
                mmLockCheckBox.setEnabled(false);

            } else if (!mmLockItem.supportsRemoteLocking()) {

                mmLockCheckBox.setVisibility(View.INVISIBLE);
                mmLockCheckBox.setEnabled(false);

            } else if (!mmLockItem.isSecurelyEnrolled()) {

                mmLockCheckBox.setVisibility(View.INVISIBLE);
                mmLockCheckBox.setEnabled(false);

                // An insecure lock shows its glyph and a warning whose link opens
                // WebViewCallDealerFragment through getLinkifiedWarningText.
                mmLockInsecureGlyph.setVisibility(View.VISIBLE);
                mmLockWarningText.setVisibility(View.VISIBLE);
                mmLockWarningText.setMovementMethod(LinkMovementMethod.getInstance());
                mmLockWarningText.setText(getLinkifiedWarningText());

            } else {

                mmLockCheckBox.setVisibility(View.VISIBLE);
                mmLockCheckBox.setEnabled(true);
            }

            final String status;
            final int colorResource;

            // Uses the same status mapping as updateSingleLockUi: 3 unlocked, 2 locked, anything
            // else unknown in gray.
            switch (mmLockItem.getLockStatus()) {
                case 3:
                    status = getString(R.string.unlocked);
                    colorResource = getColor(R.color.lock_unlocked);
                    break;
                case 2:
                    status = getString(R.string.locked);
                    colorResource = getColor(R.color.lock_locked);
                    break;
                default:
                    status = getString(R.string.unknown);
                    colorResource = getResources().getColor(R.color.button_gray);
                    break;
            }

            mmLockName.setText(mmLockItem.getLockName());
            mmLockStatus.setText(status);
            mmLockStatus.setTextColor(colorResource);
            mmLockStatusGlyph.setTextColor(colorResource);
        }
        
        public boolean isChecked()
        {
            return mmChecked;
        }
        
        public LockItem getLockItem()
        {
            return mmLockItem;
        }

        /**
         * Also recalculates the buttons, so every change to a row's check, by tap or by code,
         * keeps them in step with the selection.
         */
        public void setChecked(boolean checked) {
            mmChecked = checked;
            mmLockCheckBox.setChecked(checked);
            updateLockUnlockButtons(getMultiLockState());
        }

        public View getRow() {
            return mmRow;
        }
    }
}
