package com.lorvirio.alarmmobile.android.webservice.listener;

import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;

import java.util.ArrayList;

public interface SlowListener {
    /**
     * Add ID to internal array of IDs we are checking for all at once
     * During a change state, comparision of desired to actual state is done via the ID
     * @param id - Door or light ID that we're tracking
     * @param originalState - State before the action that triggers a polling request is
     * @param desiredState - The state we're expecting the door or light to reach, and the polling
     *                     request will continue as long as we dont hit it
     */
    public void addId(int id, int originalState, int desiredState);
    /**
     * @param id - Identification of door or light we're checking desired state of
     * @return - The int id of the expected state the door or light should reach
     */
    public int getDesiredState(int id);
    /**
     * Gets an array list of the door IDs that are being tracked in this polling request.
     * @return ArrayList of IDs this listener is tracking
     */
    public ArrayList<Integer> getIds();
    /**
     * Returns the state a tracked ID had before the action that started polling, the counterpart
     * of getDesiredState.
     */
    public int getOriginalState(int doorId);
    /**
     * Called when the user moves to another fragment, so the listener can retarget any UI it
     * reports back to.
     */
    public void handleNewFragment(AlarmFragment newActiveFrag);
    public void cancel();
    /**
     * True while the listener is still waiting for its tracked items to reach their desired state.
     */
    public boolean isPolling();
}
