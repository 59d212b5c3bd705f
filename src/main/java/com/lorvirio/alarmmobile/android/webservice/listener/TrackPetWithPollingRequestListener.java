/*
 * Polls the pets list every 180 seconds while one chosen pet stays in a tracking session. Each
 * response that arrives while not canceled is cached on the activity, and the fragment is told the
 * slow work finished if it is the active one. The pet's tracking flag then decides the next step.
 * Either polling ends through doFinalRequestFinished, or a background thread sleeps and queues a
 * new GetPetsRequest that reports back to this same listener. addPet sets the one pet id that
 * responses are matched against.
 */
package com.lorvirio.alarmmobile.android.webservice.listener;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.webservice.request.GetPetsRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetPetsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.PetItem;

import java.util.ArrayList;

public class TrackPetWithPollingRequestListener extends BaseGetPetsWithPollingRequestListener<GetPetsResponse> {
    /**
     * Id of the single tracked pet. It stays 0 until addPet runs.
     */
    private int mPetId;


    public TrackPetWithPollingRequestListener(GetPetsRequest request,
                                              MainActivity activity, AlarmFragment frag, ArrayList<PetItem> pets) {
        super(request, activity, frag, pets);

    }

    protected void notifyTokenValid(final GetPetsResponse response){
        if(!mCanceled){

            mActivityReference.getResponseCache().cacheResponse(response);
            if(mFragReference.isActiveFragment()) {
                mFragReference.slowListenerFinished();
            }
            // If the tracked pet is absent from the response, the loop never matches and mPolling
            // keeps its previous value.
            for(PetItem pet : response.getPets()) {
                if (pet.getPetId() == mPetId) {
                    mPolling = pet.getIsInTrackingSession();
                    break;
                }
            }
            if(!mPolling){
                doFinalRequestFinished();
                return;
            }
            // Sleeping on a separate thread keeps the three-minute wait off the calling thread.
            Thread thread = new Thread(){
                public void run(){
                    try {
                        // 180000 ms is 3 minutes. An interrupt is swallowed, so the follow-up
                        // request is queued anyway.
                        Thread.sleep(180000);
                    }
                    catch (InterruptedException e){

                    }

                    GetPetsRequest request = new GetPetsRequest(mCustomerId, false);
                    // Reusing this listener routes the next response back into notifyTokenValid,
                    // which closes the polling loop.
                    request.setListener(TrackPetWithPollingRequestListener.this);
                    TrackPetWithPollingRequestListener.this.mActivityReference.getApplicationInstance()
                        .getRequestProcessor().queueRequest(request);
                }
            };
            thread.start();
        }
    }

    public void addPet(PetItem pet){
        // Only a positive stored id counts as already set, so a second addPet after a real pet id
        // throws.
        if(mPetId > 0){
            throw new IllegalStateException("Only one pet can be tracked at once");
        }
        mPetId = pet.getPetId();
    }

}
