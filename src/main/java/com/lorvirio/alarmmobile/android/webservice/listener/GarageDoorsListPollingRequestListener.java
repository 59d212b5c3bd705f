/*
 * Polls the garage-door list after a door command until every tracked door reports its desired
 * status. Each response re-enters notifyTokenValid. On a mismatch, a background thread waits and
 * queues a fresh request with this same listener attached, so the ids, states and retry count
 * carry across polls. A full match patches the fragment's cached response and refreshes it. After
 * 30 retries the cached statuses are rolled back to the originals instead. cancel() stops retries
 * and UI updates, and the SlowListener methods let a new fragment or activity take over, or let
 * more doors join a poll in progress.
 */
package com.lorvirio.alarmmobile.android.webservice.listener;

import android.util.SparseIntArray;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.request.GarageDoorsListRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GarageDoorItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetGarageDoorsListResponse;

import java.util.ArrayList;
import java.util.logging.Logger;

public class GarageDoorsListPollingRequestListener extends BaseMainActivityTokenRequestListener<GetGarageDoorsListResponse> implements SlowListener {

	private static final Logger log = Logger.getLogger(GarageDoorsListPollingRequestListener.class.getCanonicalName());
	
	private MainActivity mActivityReference;
	/**
	 * Replaced by handleNewFragment when a different fragment takes over the poll.
	 */
	private AlarmFragment mFragReference;
	/**
	 * Captured once in the constructor, so every retry queries the same customer.
	 */
	private int mCustomerId;
	private ArrayList<Integer> mGarageDoorIds;
	/**
	 * SparseIntArray.get returns 0 for an unknown id, and the rollback code treats 0 as having no
	 * original state.
	 */
	private SparseIntArray mOriginalStates;	
	private SparseIntArray mDesiredStates;
	private int mRetryCount;
	private boolean mPolling;
	/**
	 * Set only by cancel(); it is checked before any UI change and before scheduling a retry.
	 */
	private boolean mCanceled;
	
	public GarageDoorsListPollingRequestListener(GarageDoorsListRequest request, MainActivity activity,
			AlarmFragment frag, ArrayList<Integer> garageDoorIds, ArrayList<Integer> origStates, int desiredState) {
		super(activity.getApplicationInstance(), activity, request);
		mActivityReference = activity;
		mFragReference = frag;
		mGarageDoorIds = new ArrayList<Integer>();
		mOriginalStates = new SparseIntArray();
		mDesiredStates = new SparseIntArray();
		mCustomerId = frag.getSelectedCustomerId();
		mRetryCount = 0;
		mPolling = true;
		mCanceled = false;
		// origStates is read by the same index as garageDoorIds, and every door gets the same
		// desired state. Example: ids [12, 15], origStates [1, 2], desiredState 1 give originals
		// {12:1, 15:2} and desired {12:1, 15:1}.
		for(int i = 0; i < garageDoorIds.size(); i++) {
			Integer id = garageDoorIds.get(i);
			mGarageDoorIds.add(id);
			mOriginalStates.put(id, (int)origStates.get(i));
			mDesiredStates.put(id, desiredState);
		}
	}

	@Override
	protected void notifyTokenValid(GetGarageDoorsListResponse response) {
		ArrayList<GarageDoorItem> newDoorsList = response.getGarageDoorsList();
		int matchesFound = 0;
		// A door counts only if it appears in the response with its desired status; a missing door
		// or one in another status keeps polling going.
		for(Integer id : mGarageDoorIds) {
			for(GarageDoorItem item : newDoorsList) {
				if(id.equals(item.getGarageDoorId())) {
					if(item.getGarageDoorStatus() == mDesiredStates.get(id))  {
						log.fine("Found a match for id=" + id + ", desired state=" + mDesiredStates.get(id));
						matchesFound++;
					}
					break;
				}
			}
		}
		if(matchesFound == mGarageDoorIds.size()) {
			// we got what we're looking for, stop polling
			mPolling = false;
			
			if(!mCanceled) {
				GetGarageDoorsListResponse currResponse = mFragReference.getCachedResponse(GetGarageDoorsListResponse.class);
				if(currResponse != null) {
					// update the current state data for the fragment so that if they cancel out early, the
					//    buttons don't get reset to old value
					for(GarageDoorItem item : currResponse.getGarageDoorsList()) {
						if(mGarageDoorIds.contains(item.getGarageDoorId())) {
							item.setGarageDoorStatus(mDesiredStates.get(item.getGarageDoorId()));
						}
					}
				}
				mActivityReference.trackAction("Garage doors polling succeeded");
				mFragReference.doRefresh();
			}

			doFinalRequestFinished();  // restores UI
		}
		else {
			// When canceled, no request is queued and the UI is left as it is.
			if(!mCanceled) {
				boolean keepPolling = false;
				synchronized(this) {  // just using mRetryCount, synchronization just in case
					// Example: the first mismatch sets the count to 1 and waits 3 s; later
					// mismatches wait 5 s each. The 31st mismatch gives up after about 3 + 29 × 5
					// = 148 s of waiting.
					if(mRetryCount < 30) {
						keepPolling = true;
						mRetryCount++;
					}
				}
				if(keepPolling) {
					// The wait runs on its own thread, so the thread that delivered the response
					// is not blocked.
					Thread retryThread = new Thread() {
						@Override public void run() {
							try {
								// 3 sec before 1st retry, then 5 sec
								Thread.sleep(mRetryCount == 1 ? 3000 : 5000);
							}
							catch (InterruptedException e) {}
			
					        GarageDoorsListRequest request = new GarageDoorsListRequest(mCustomerId);
					        request.setListener(GarageDoorsListPollingRequestListener.this);
					        mActivityReference.getApplicationInstance().getRequestProcessor().queueRequest(request);
						}
					};
					retryThread.start();
				}
				else {
					log.fine("Garage doors polling timed out");
					mActivityReference.showToastFromBackground(R.string.garage_doors_polling_failed);
					mActivityReference.trackAction("Garage doors polling failed");
					GetGarageDoorsListResponse currResponse = mFragReference.getCachedResponse(GetGarageDoorsListResponse.class);
					if(currResponse != null) {
						// just set all that changed back to original
						for(GarageDoorItem item : currResponse.getGarageDoorsList()) {
							// Only doors with a recorded nonzero original state are restored;
							// other doors keep their cached status.
							if(mOriginalStates.get(item.getGarageDoorId()) > 0) {
								item.setGarageDoorStatus(mOriginalStates.get(item.getGarageDoorId()));
							}
						}
					}
					
					doFinalRequestFinished();  // restores UI
				}
			}
		}
	}

	/**
	 * Empty, so the intermediate poll responses don't reset the UI; doFinalRequestFinished does
	 * that once, when polling ends.
	 */
	@Override
	protected void doRequestFinished() {
	}

	/**
	 * Does nothing once canceled. Otherwise it resets the active fragment, or drops the
	 * registration kept by the activity under this class's canonical name.
	 */
	private void doFinalRequestFinished() {
		if(!mCanceled) {
			// tell the fragment our final request has finished
			if (mFragReference.isActiveFragment()) {
				mFragReference.stopAnimations();
				mFragReference.unregisterSlowListener();
				mFragReference.slowListenerFinished();
			}
			else {
				mActivityReference.unregisterSlowListener(GarageDoorsListPollingRequestListener.class.getCanonicalName());
			}
		}
	}

	@Override
	protected void onDialogCanceled() {
		// immediately set item(s) back
		GetGarageDoorsListResponse currResponse = mFragReference.getCachedResponse(GetGarageDoorsListResponse.class);
		if(currResponse != null) {
			for(GarageDoorItem item : currResponse.getGarageDoorsList()) {
				if(mOriginalStates.get(item.getGarageDoorId()) > 0) {
					item.setGarageDoorStatus(mOriginalStates.get(item.getGarageDoorId()));
				}
			}
		}
		doFinalRequestFinished();
	}
	
	@Override
	public void handleNewFragment(AlarmFragment frag) {
		mFragReference = frag;
	}

	@Override
	public boolean isPolling() {
		return mPolling;
	}

	@Override
	public void cancel() {
		// A retry thread that is already sleeping still queues its request, but the response then
		// skips all UI work.
		mCanceled = true;
	}
	
	@Override
	public ArrayList<Integer> getIds() { return mGarageDoorIds; }

	@Override
	public int getOriginalState(int id) { return mOriginalStates.get(id); }

	@Override
	public int getDesiredState(int id) { return mDesiredStates.get(id); }

	@Override
	public void addId(int id, int origState, int desiredState) {
		// A duplicate id is ignored, so a door keeps its first original and desired states. A new
		// id is counted from the next response on.
		if(!mGarageDoorIds.contains(id)) {
			mGarageDoorIds.add(id);
			mOriginalStates.put(id, origState);
			mDesiredStates.put(id, desiredState);
		}
	}

	@Override
	public void updateActivityReference(MainActivity currentActivity) {
		// Updates the base class's reference as well as this class's own copy, so both use the
		// current activity.
		super.updateActivityReference(currentActivity);
		mActivityReference = currentActivity;
	}
}
