/*
 * Follows up an arming or disarming command for one or more partitions by waiting on a polling
 * request and acting on its result. The constructor records each partition's original and
 * requested arming state. notifyTokenValid either confirms with a toast and writes the requested
 * states into the fragment's cached security-system list, or on a failed poll puts the original
 * states back. handleNoConnection requeues the same polling request up to a retry limit. The end
 * paths run through doFinalRequestFinished, which cancel() turns off, and the SlowListener methods
 * let the owner swap the fragment or activity and read or extend the tracked partitions.
 */
package com.lorvirio.alarmmobile.android.webservice.listener;

import android.util.SparseIntArray;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.request.GetArmingStatesWithPollingRequest;
import com.lorvirio.alarmmobile.android.webservice.response.ArmingStateItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetArmingStatesWithPollingResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetSecuritySystemListResponse;

import java.util.ArrayList;
import java.util.logging.Logger;

public class GetArmingStatesWithPollingRequestListener extends BaseMainActivityTokenRequestListener<GetArmingStatesWithPollingResponse> implements SlowListener {

    private final static Logger log = Logger.getLogger(GetArmingStatesWithPollingRequestListener.class.getCanonicalName());

    /**
     * Starts at 1 and is raised by each no-connection retry; handleNoConnection gives up once it
     * has reached 5.
     */
    private int mRetryCount;
    private int mCustomerId;
    /**
     * The single requested state from construction, used for the confirmation toast and again when
     * rebuilding the polling request on retry.
     */
    private int mDesiredArmingState;
    private MainActivity mActivityReference;
    private AlarmFragment mFragReference;
    private ArrayList<Integer> mPartitions;
    /**
     * Keyed by partition id; SparseIntArray returns 0 for an id that was never put, and the
     * failure restore loop relies on that to skip partitions outside this poll.
     */
    private SparseIntArray mOriginalStates;
    private SparseIntArray mDesiredArmingStates;
    /**
     * Cleared only when the server reports polling succeeded; the SlowListener owner reads it
     * through isPolling().
     */
    private boolean mPolling;
    /**
     * Set by cancel(); once true, the response handlers skip toasts and cache changes, and the
     * final cleanup does nothing.
     */
    private boolean mCanceled;


    public GetArmingStatesWithPollingRequestListener(GetArmingStatesWithPollingRequest request, MainActivity activity,
                                                     AlarmFragment frag, ArrayList<Integer> partitions, ArrayList<Integer> armingStates, int desiredArmingState) {
        super(activity.getApplicationInstance(), activity, request);
        mActivityReference = activity;
        mFragReference = frag;
        mPartitions = new ArrayList<Integer>();
        mOriginalStates = new SparseIntArray();
        mDesiredArmingStates = new SparseIntArray();
        mDesiredArmingState = desiredArmingState;
        mCustomerId = frag.getSelectedCustomerId();
        mRetryCount = 1;
        mPolling = true;
        mCanceled = false;

        int id;

        // partitions and armingStates are parallel lists read by index, so armingStates must be at
        // least as long as partitions; a repeated id is added to the list twice while the maps
        // keep its later original state.
        for (int i = 0; i < partitions.size(); i++) {
            id = partitions.get(i);
            mPartitions.add(id);
            mOriginalStates.put(id, armingStates.get(i));
            mDesiredArmingStates.put(id, desiredArmingState);
        }


    }


    @Override
    protected void notifyTokenValid(GetArmingStatesWithPollingResponse response) {

        if (response.getPollingSucceeded()) {
            mPolling = false;

            if (!mCanceled) {

                // For example a desired state of 2 shows the armed-stay confirmation, and any
                // value other than 1, 2 or 3 falls back to the generic message.
                switch (mDesiredArmingState) {
                    case 1:
                        mActivityReference.showToastFromBackground(R.string.arming_confirmation_message_disarmed);
                        break;
                    case 2:
                        mActivityReference.showToastFromBackground(R.string.arming_confirmation_message_armed_stay);
                        break;
                    case 3:
                        mActivityReference.showToastFromBackground(R.string.arming_confirmation_message_armed_away);
                        break;
                    default:
                        mActivityReference.showToastFromBackground(R.string.arming_confirmation_message_generic);
                }


                GetSecuritySystemListResponse cachedResponse = mFragReference.getCachedResponse(GetSecuritySystemListResponse.class);

                if (cachedResponse != null) {

                    // Updates the cached list in place before doRefresh, using each partition's
                    // own desired state; partitions not in this poll are left as they are.
                    for (ArmingStateItem item : cachedResponse.getArmingStateItems()) {

                        if (mPartitions.contains(item.getPartition())) {
                            item.setArmingState(mDesiredArmingStates.get(item.getPartition()));
                        }

                    }

                }

                mActivityReference.trackAction("Arming polling succeeded");

                mFragReference.doRefresh();
            }

            // Sits outside the cancel check, but doFinalRequestFinished tests mCanceled itself, so
            // a canceled listener does no cleanup here.
            doFinalRequestFinished();

        } else {

            if (!mCanceled) {

                log.fine("Arming polling timed out");

                mActivityReference.showToastFromBackground(R.string.arming_polling_failed);
                mActivityReference.trackAction("Arming polling failed");

                GetSecuritySystemListResponse cachedResponse = mFragReference.getCachedResponse(GetSecuritySystemListResponse.class);

                if (cachedResponse != null) {
                    for (ArmingStateItem item : cachedResponse.getArmingStateItems()) {

                        // A partition missing from mOriginalStates reads as 0 and is skipped; e.g.
                        // tracking partition 1 with original state 3 restores only item 1 to 3,
                        // while partition 2 keeps its cached value.
                        if(mOriginalStates.get(item.getPartition()) > 0) {
                            item.setArmingState(mOriginalStates.get(item.getPartition()));
                        }
                    }
                }

                doFinalRequestFinished();

            }

        }

    }


    @Override
    protected void handleNoConnection() {

        if (!mCanceled) {

            // mRetryCount climbs from 1 to 5 over four retries, so the fifth lost connection takes
            // the else branch.
            if (mRetryCount < 5) { // retry up to 4 times

                mRetryCount++;

                try {
                    // Blocks the calling thread for the whole wait; an interrupt only ends the
                    // sleep early, and the retry is still queued.
                    Thread.sleep(10000); // sleep ten seconds and then try again
                } catch (InterruptedException e) {
                    // do nothing
                }

                // Rebuilt from the current mPartitions, so ids added through addId are in the
                // retry, and this same listener receives its response.
                GetArmingStatesWithPollingRequest armingStatesRequest =
                        new GetArmingStatesWithPollingRequest(mCustomerId, mPartitions, mDesiredArmingState);

                armingStatesRequest.setListener(this);

                mActivityReference.getApplicationInstance().getRequestProcessor().queueRequest(armingStatesRequest);

            } else {

                log.fine("Arming polling timed out");

                mActivityReference.showToastFromBackground(R.string.arming_polling_failed);
                mActivityReference.trackAction("Arming polling failed");

                GetSecuritySystemListResponse cachedResponse = mFragReference.getCachedResponse(GetSecuritySystemListResponse.class);

                if (cachedResponse != null) {
                    for (ArmingStateItem item : cachedResponse.getArmingStateItems()) {

                        if(mOriginalStates.get(item.getPartition()) > 0) {
                            item.setArmingState(mOriginalStates.get(item.getPartition()));
                        }

                    }
                }

                doFinalRequestFinished();

            }

        }

    }

    /**
     * Does nothing; cleanup happens only in doFinalRequestFinished, once polling ends.
     */
    @Override
    protected void doRequestFinished() {

    }


    /**
     * When the fragment is still shown, it stops animations and releases the listener through the
     * fragment; otherwise the activity unregisters it by this class's canonical name.
     */
    private void doFinalRequestFinished() {

        if (!mCanceled) {

            if (mFragReference.isActiveFragment()) {

                mFragReference.stopAnimations();
                mFragReference.unregisterSlowListener(); // don't want these hanging around, everything's complete
                mFragReference.slowListenerFinished();

            } else {

                mActivityReference.unregisterSlowListener(GetArmingStatesWithPollingRequestListener.class.getCanonicalName());

            }

        }

    }

    /**
     * Restores the original states whether or not cancel() was called, then runs the final
     * cleanup, which cancel() does turn off.
     */
    @Override
    protected void onDialogCanceled() {

        GetSecuritySystemListResponse cachedResponse = mFragReference.getCachedResponse(GetSecuritySystemListResponse.class);

        if (cachedResponse != null) {

            for (ArmingStateItem item : cachedResponse.getArmingStateItems()) {
                // Only partitions in this poll get their original state back, so other partitions
                // in the cached list keep their values.
                if (mPartitions.contains(item.getPartition())) {
                    item.setArmingState(mOriginalStates.get(item.getPartition()));
                }
            }

        }

        doFinalRequestFinished();

    }


    /* Slow Listener Interface */

    @Override
    public void handleNewFragment(AlarmFragment frag) {
        // Lets a recreated fragment take over, so later callbacks update and refresh the fragment
        // now shown.
        mFragReference = frag;
    }


    @Override
    public boolean isPolling() {
        return mPolling;
    }


    @Override
    public void cancel() {
        mCanceled = true;
    }


    @Override
    public ArrayList<Integer> getIds() {
        // Returns the live list, not a copy, so a caller's changes alter which partitions are
        // polled.
        return mPartitions;
    }


    @Override
    public int getOriginalState(int id) {
        return mOriginalStates.get(id);
    }


    @Override
    public int getDesiredState(int id) {
        return mDesiredArmingStates.get(id);
    }

    @Override
    public void addId(int id, int originalState, int desiredState) {

        // Ignores ids already tracked, so the first original and desired states recorded for a
        // partition are kept.
        if (!mPartitions.contains(id)) {
            mPartitions.add(id);
            mOriginalStates.put(id, originalState);
            mDesiredArmingStates.put(id, desiredState);
        }

    }


    @Override
    public void updateActivityReference(MainActivity activity) {

        super.updateActivityReference(activity);
        // Keeps this class's own activity reference in step with the base class, so toasts and
        // tracking reach the current activity.
        mActivityReference = activity;

    }


}
