package com.lorvirio.alarmmobile.android.webservice.listener;

import android.util.SparseIntArray;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.request.LocksListRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetLocksListResponse;
import com.lorvirio.alarmmobile.android.webservice.response.LockItem;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Listener for if the locks list request is being polled for updates as the user is waiting for
 * state changes in the response.
 */
public class LocksListPollingRequestListener extends BaseMainActivityTokenRequestListener<GetLocksListResponse> implements SlowListener 
{
    /**
     * Activity and fragment are swapped in through updateActivityReference and handleNewFragment,
     * so the listener can outlive the screen that started it.
     */
    private MainActivity mActivityReference;
    private AlarmFragment mFragReference;
    private boolean mCanceled;

    // polling information
    private ArrayList<Integer> mLockIds;
    /**
     * Keyed by lock id. SparseIntArray returns 0 for an id never added, so a lookup on an unknown
     * lock yields 0.
     */
    private SparseIntArray mOriginalStates;
    private SparseIntArray mDesiredStates;
    private int mCustomerId;
    
    private int mRetryCount;
    private boolean mPolling;

    private static final Logger log = Logger.getLogger(LocksListPollingRequestListener.class.getCanonicalName());

    /**
     * Constructor.
     * 
     * @param request
     *            The request that this listener is handling responses for.
     * @param activity
     *            The activity that View updates occur on when the response is received.
     */
    public LocksListPollingRequestListener(final LocksListRequest request, final MainActivity activity, final AlarmFragment frag, final ArrayList<Integer> ids, final ArrayList<Integer> originalStates, final int desiredState) 
    {
        // The fragment's selected customer id is read once here, and every retry polls that same
        // customer even if the selection changes later.
        super(activity.getApplicationInstance(), activity, request);
        mActivityReference = activity;
        mFragReference = frag;
        mLockIds = new ArrayList<Integer>();
        mOriginalStates = new SparseIntArray();
        mDesiredStates = new SparseIntArray();
        mCustomerId = frag.getSelectedCustomerId();
        mRetryCount = 0;
        mPolling = true;
        mCanceled = false;
        // ids and originalStates are paired by index, so originalStates must be at least as long
        // as ids. Every lock shares the single desiredState.
        for (int i = 0; i < ids.size(); i++) 
        {
            int id = ids.get(i);
            mLockIds.add(id);
            mOriginalStates.put(id, originalStates.get(i));
            mDesiredStates.put(id, desiredState);
        }
    }
    
    @Override
    protected void notifyTokenValid(final GetLocksListResponse response) 
    {
        // look for the new state to update the UI after receiving the response
        ArrayList<LockItem> newLocks = response.getLocksList();
        boolean done = false;
        int successfulMatches = 0;
        // Polling is done only when every tracked lock reports its desired state. A lock missing
        // from the response counts as unmatched and keeps polling going.
        for (Integer id : mLockIds) 
        {
            for (LockItem newLock : newLocks)
            {
                if (id.equals(newLock.getLockId()))
                {
                    if (newLock.getLockStatus() == mDesiredStates.get(id)) 
                    {
                        log.fine("Found a match for id=" + id + ", desired state=" + mDesiredStates.get(id));
                        successfulMatches++;
                    }
                    // Lock ids are taken as unique in the response, so the search stops at the
                    // first lock with this id whether or not it matched.
                    break;
                }
            }
        }
        
        if (successfulMatches == mLockIds.size())
        {
            done = true;
        }
        
        if (!done) 
        {
            if (!mCanceled) 
            {
                // if this request wasn't canceled, check if we are to try polling for it again
                boolean shouldContinue = false;
                // The check and the increment happen together so that two responses arriving at
                // once cannot both claim the last retry.
                synchronized (this) 
                {
                    // The limit is 30 retries. With the delays below that comes to 3 s + 29 × 5 s
                    // = 148 s of waiting before the failure toast.
                    if (mRetryCount < 30)
                    {
                        shouldContinue = true;
                        mRetryCount++;
                    }
                }
                
                if (shouldContinue) 
                {
                    // create a new thread with a sleep method to try sending another request
                    Thread retryThread = new Thread()
                    {
                        public void run()
                        {
                            try 
                            {
                                // The first retry waits 3 s and later ones wait 5 s. mRetryCount
                                // is read when the thread runs, not when it was created. If the
                                // sleep is interrupted, the next request is sent at once.
                                Thread.sleep(mRetryCount == 1 ? 3000L : 5000L);
                            } catch (InterruptedException e) { }
                            
                            LocksListRequest newRequest = new LocksListRequest(mCustomerId);
                            // The same listener instance is reused, so mRetryCount and the tracked
                            // ids carry over from one request to the next.
                            newRequest.setListener(LocksListPollingRequestListener.this);
                            mActivityReference.getApplicationInstance().getRequestProcessor().queueRequest(newRequest);
                        }
                    };
                    retryThread.start();
                }
                else 
                {
                    // we ran out of retries, so report the failure to the user
                    log.fine("Locks polling timed out");
                    mActivityReference.showToastFromBackground(R.string.locks_polling_failed);
                    mActivityReference.trackAction("Locks polling failed");

                    // set all items back to their original state and notify the activity that the
                    // request finished so that the progress popup goes away
                    GetLocksListResponse originalResponse = mFragReference.getCachedResponse(GetLocksListResponse.class);
                    if (originalResponse != null) 
                    {
                        for (LockItem lockItem : originalResponse.getLocksList()) 
                        {
                            // only restore items that have a positive recorded original state
                            if (mOriginalStates.get(lockItem.getLockId()) > 0) 
                            {
                                lockItem.setLockStatus(mOriginalStates.get(lockItem.getLockId()));
                            }
                        }
                    }

                    doFinalRequestFinished();
                }
            }
        }
        else 
        {
            // mPolling is cleared only on success. After a timeout or a cancel, isPolling still
            // returns true.
            mPolling = false;
            if (!mCanceled) 
            {
                // set all items to the desired state and notify the activity that
                // the request finished so that the progress popup goes away
                GetLocksListResponse originalResponse = mFragReference.getCachedResponse(GetLocksListResponse.class);
                if (originalResponse != null) 
                {
                    for (LockItem lockItem : originalResponse.getLocksList()) 
                    {
                        if (mLockIds.contains(lockItem.getLockId()))
                        {
                            lockItem.setLockStatus(mDesiredStates.get(lockItem.getLockId()));
                        }
                    }
                }

                mActivityReference.trackAction("Locks polling succeeded");
                
                // have the fragment do a refresh
                mFragReference.doRefresh();
            }
            // This runs even after a cancel. doFinalRequestFinished checks mCanceled itself and
            // then does nothing.
            doFinalRequestFinished();
        }
    }
    
    /**
     * Left empty on purpose. The base class would end the request after every intermediate poll
     * and tear down the progress UI too early.
     */
    @Override
    protected void doRequestFinished() 
    {
        // polling completion is handled in doFinalRequestFinished
    }
    
    private void doFinalRequestFinished() 
    {
        // A canceled listener leaves all slow-listener cleanup to whoever canceled it.
        if (!mCanceled) 
        {
            // when we finally finish, set the appropriate finish variables for the state we are in
            if (mFragReference.isActiveFragment()) 
            {
                mFragReference.stopAnimations();
                mFragReference.unregisterSlowListener();
                mFragReference.slowListenerFinished();
            }
            else 
            {
                mActivityReference.unregisterSlowListener(LocksListPollingRequestListener.class.getCanonicalName());
            }
        }
    }

    @Override
    protected void onDialogCanceled() 
    {
        // final task to do on an activity cancel to stop polling and set the activity back to
        // its original state
        GetLocksListResponse originalResponse = mFragReference.getCachedResponse(GetLocksListResponse.class);
        if (originalResponse != null) 
        {
            for (LockItem lockItem : originalResponse.getLocksList()) 
            {
                // Only tracked locks are set back; untracked locks keep their cached state.
                if (mLockIds.contains(lockItem.getLockId()))
                {
                    lockItem.setLockStatus(mOriginalStates.get(lockItem.getLockId()));
                }
            }
        }
        
        doFinalRequestFinished();
    }

    @Override
    public void handleNewFragment(AlarmFragment frag) 
    {
        mFragReference = frag;
    }

    @Override
    public boolean isPolling() 
    {
        return mPolling;
    }

    @Override
    public void cancel() 
    {
        mCanceled = true;
    }

    @Override
    public ArrayList<Integer> getIds() 
    {
        // This returns the live list, not a copy, so callers share it with the polling loop.
        return mLockIds;
    }

    @Override
    public int getOriginalState(int id) 
    {
        return mOriginalStates.get(id);
    }

    @Override
    public int getDesiredState(int id) 
    {
        return mDesiredStates.get(id);
    }

    /**
     * Lets a running poll take on more locks. An id already tracked keeps its first original and
     * desired states.
     */
    @Override
    public void addId(int id, int originalState, int desiredState) 
    {
        if (!mLockIds.contains(id)) 
        {
            mLockIds.add(id);
            mOriginalStates.put(id, originalState);
            mDesiredStates.put(id, desiredState);
        }
    }

    @Override
    public void updateActivityReference(MainActivity activity) 
    {
        super.updateActivityReference(activity);
        mActivityReference = activity;
    }
}
