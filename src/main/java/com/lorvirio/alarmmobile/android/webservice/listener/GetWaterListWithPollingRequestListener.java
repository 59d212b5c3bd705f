/*
 * Follows up a water valve open or close command by waiting on a polling request, then confirming
 * or rolling back valve states in the fragment's cached water list. The constructor records each
 * valve's original state and the requested state. notifyTokenValid shows a confirmation and writes
 * the requested states on success, or restores originals on failure. handleNoConnection reissues
 * the polling request a few times before giving up the same way. The end paths go through
 * doFinalRequestFinished, which cancel() turns off, while the SlowListener methods let the owner
 * swap the fragment or activity and read or extend the tracked valves.
 */
package com.lorvirio.alarmmobile.android.webservice.listener;

import android.util.SparseIntArray;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.request.GetWaterListWithPollingRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetWaterListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetWaterListWithPollingResponse;
import com.lorvirio.alarmmobile.android.webservice.response.WaterValveItem;

import java.util.ArrayList;
import java.util.logging.Logger;

public class GetWaterListWithPollingRequestListener extends BaseMainActivityTokenRequestListener<GetWaterListWithPollingResponse> implements SlowListener {

    private final static Logger log = Logger.getLogger(GetWaterListWithPollingRequestListener.class.getCanonicalName());

    /**
     * Begins at 1; each lost connection while it is below 5 raises it and retries, so at most four
     * retries are sent.
     */
    private int mRetryCount;
    private int mCustomerId;
    private int mDesiredWaterValveState;
    private MainActivity mActivityReference;
    private AlarmFragment mFragReference;
    private ArrayList<Integer> mWaterValveIds;
    /**
     * Valve id to its state before the command; an id that was never put reads back as 0.
     */
    private SparseIntArray mOriginalStates;
    private SparseIntArray mDesiredWaterValveStates;
    private boolean mPolling;
    /**
     * Once cancel() sets it, response handling skips toasts, cache changes and cleanup, though
     * onDialogCanceled still restores the cache.
     */
    private boolean mCanceled;


    public GetWaterListWithPollingRequestListener(GetWaterListWithPollingRequest request, MainActivity activity,
                                                     AlarmFragment frag, ArrayList<Integer> waterValves, ArrayList<Integer> waterValveStates, int desiredWaterValveState) {
        super(activity.getApplicationInstance(), activity, request);
        mActivityReference = activity;
        mFragReference = frag;
        mWaterValveIds = new ArrayList<Integer>();
        mOriginalStates = new SparseIntArray();
        mDesiredWaterValveStates = new SparseIntArray();
        mDesiredWaterValveState = desiredWaterValveState;
        mCustomerId = frag.getSelectedCustomerId();
        mRetryCount = 1;
        mPolling = true;
        mCanceled = false;

        int id;

        // waterValves and waterValveStates are read in step by index, so the state list needs at
        // least as many entries as the id list; every valve starts with the same desired state.
        for (int i = 0; i < waterValves.size(); i++) {
            id = waterValves.get(i);
            mWaterValveIds.add(id);
            mOriginalStates.put(id, waterValveStates.get(i));
            mDesiredWaterValveStates.put(id, desiredWaterValveState);
        }


    }


    @Override
    protected void notifyTokenValid(GetWaterListWithPollingResponse response) {

        if (response.getPollingSucceeded()) {
            mPolling = false;

            if (!mCanceled) {

                // Only 2 and 3 have their own messages; e.g. 3 shows the open confirmation, and
                // any other value, including 1, shows the generic one.
                switch (mDesiredWaterValveState) {
                    case 2:
                        mActivityReference.showToastFromBackground(R.string.water_valve_confirmation_message_closed);
                        break;
                    case 3:
                        mActivityReference.showToastFromBackground(R.string.water_valve_confirmation_message_open);
                        break;
                    default:
                        mActivityReference.showToastFromBackground(R.string.water_valve_confirmation_message_generic);
                }


                GetWaterListResponse cachedResponse = mFragReference.getCachedResponse(GetWaterListResponse.class);

                if (cachedResponse != null) {

                    for (WaterValveItem item : cachedResponse.getWaterValvesList()) {

                        // Only valves in this poll are set, each to its own desired state, which
                        // can differ for ids added through addId.
                        if (mWaterValveIds.contains(item.getWaterId())) {
                            item.setWaterStatus(mDesiredWaterValveStates.get(item.getWaterId()));
                        }

                    }

                }

                mActivityReference.trackAction("Water valves polling succeeded");

                mFragReference.doRefresh();
            }

            // Called even when canceled, where the check inside doFinalRequestFinished makes it do
            // nothing.
            doFinalRequestFinished();

        } else {

            if (!mCanceled) {

                log.fine("Water valve polling timed out");

                mActivityReference.showToastFromBackground(R.string.water_valves_polling_failed);
                mActivityReference.trackAction("Water valves polling failed");

                GetWaterListResponse cachedResponse = mFragReference.getCachedResponse(GetWaterListResponse.class);

                if (cachedResponse != null) {
                    for (WaterValveItem item : cachedResponse.getWaterValvesList()) {

                        // Restores only where the stored original is positive rather than testing
                        // list membership; e.g. a valve whose original state was 0 keeps whatever
                        // the cache holds.
                        if(mOriginalStates.get(item.getWaterId()) > 0) {
                            item.setWaterStatus(mOriginalStates.get(item.getWaterId()));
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

            if (mRetryCount < 5) { // retry up to 4 times

                mRetryCount++;

                try {
                    // Holds the thread that reported the lost connection for ten seconds; an
                    // interrupt only shortens the wait.
                    Thread.sleep(10000); // sleep ten seconds and then try again
                } catch (InterruptedException e) {
                    // do nothing
                }

                // Built from the current mWaterValveIds and the single desired state, with this
                // listener reattached so its response returns here.
                GetWaterListWithPollingRequest waterListRequest =
                        new GetWaterListWithPollingRequest(mCustomerId, mWaterValveIds, mDesiredWaterValveState);

                waterListRequest.setListener(this);

                mActivityReference.getApplicationInstance().getRequestProcessor().queueRequest(waterListRequest);

            } else {

                log.fine("Water valve polling timed out");

                mActivityReference.showToastFromBackground(R.string.water_valves_polling_failed);
                mActivityReference.trackAction("Water valves polling failed");

                GetWaterListResponse cachedResponse = mFragReference.getCachedResponse(GetWaterListResponse.class);

                if (cachedResponse != null) {
                    for (WaterValveItem item : cachedResponse.getWaterValvesList()) {
                        // Only the valves in this poll are restored, so other valves in the
                        // cached list keep their values.
                        if (mWaterValveIds.contains(item.getWaterId())) {
                            item.setWaterStatus(mOriginalStates.get(item.getWaterId()));
                        }
                    }
                }

                doFinalRequestFinished();

            }

        }

    }

    /**
     * Does nothing; all cleanup goes through doFinalRequestFinished once polling ends.
     */
    @Override
    protected void doRequestFinished() {

    }


    /**
     * If the fragment is still shown it stops animations and releases the listener itself,
     * otherwise the activity unregisters it by this class's canonical name; nothing happens after
     * cancel().
     */
    private void doFinalRequestFinished() {

        if (!mCanceled) {

            if (mFragReference.isActiveFragment()) {

                mFragReference.stopAnimations();
                mFragReference.unregisterSlowListener(); // don't want these hanging around, everything's complete
                mFragReference.slowListenerFinished();

            } else {

                mActivityReference.unregisterSlowListener(GetWaterListWithPollingRequestListener.class.getCanonicalName());

            }

        }

    }

    /**
     * Runs without checking mCanceled, so original valve states go back into the cache even after
     * cancel().
     */
    @Override
    protected void onDialogCanceled() {

        GetWaterListResponse cachedResponse = mFragReference.getCachedResponse(GetWaterListResponse.class);

        if (cachedResponse != null) {

            for (WaterValveItem item : cachedResponse.getWaterValvesList()) {
                // Only the valves in this poll are restored, so other valves in the cached list
                // keep their values.
                if (mWaterValveIds.contains(item.getWaterId())) {
                    item.setWaterStatus(mOriginalStates.get(item.getWaterId()));
                }
            }

        }

        doFinalRequestFinished();

    }


    /* Slow Listener Interface */

    @Override
    public void handleNewFragment(AlarmFragment frag) {
        // Points later callbacks at the fragment now on screen.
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
        // Hands out the live id list, not a copy.
        return mWaterValveIds;
    }


    @Override
    public int getOriginalState(int id) {
        return mOriginalStates.get(id);
    }


    @Override
    public int getDesiredState(int id) {
        return mDesiredWaterValveStates.get(id);
    }

    @Override
    public void addId(int id, int originalState, int desiredState) {

        // A valve already tracked keeps its first recorded original and desired state.
        if (!mWaterValveIds.contains(id)) {
            mWaterValveIds.add(id);
            mOriginalStates.put(id, originalState);
            mDesiredWaterValveStates.put(id, desiredState);
        }

    }


    @Override
    public void updateActivityReference(MainActivity activity) {

        super.updateActivityReference(activity);
        // Mirrors the base class update, so toasts and tracking reach the current activity.
        mActivityReference = activity;

    }


}
