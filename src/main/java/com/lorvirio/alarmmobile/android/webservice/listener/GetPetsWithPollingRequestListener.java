/*
 * Polls the pet list until every tracked pet reports a newer last-sync time than the one stored
 * when it was added. Each response is checked against the base class's mPetIds and mPetDates. When
 * all tracked pets have synced, the response is cached and final cleanup runs. Otherwise a
 * background thread waits and queues another GetPetsRequest back to this same listener until the
 * retry limit is reached.
 */
package com.lorvirio.alarmmobile.android.webservice.listener;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.webservice.request.GetPetsRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetPetsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.PetItem;

import java.util.ArrayList;
import java.util.logging.Logger;

public class GetPetsWithPollingRequestListener extends BaseGetPetsWithPollingRequestListener<GetPetsResponse> {

    private static Logger log = Logger.getLogger(GetPetsWithPollingRequestListener.class.getCanonicalName());


    /*******************************************************************************************************************
     *
     *                                                  CONSTRUCTOR
     *
     *******************************************************************************************************************/

    public GetPetsWithPollingRequestListener(GetPetsRequest pRequest, MainActivity pActivity, AlarmFragment pFrag,
                                                                ArrayList<PetItem> pPets) {

        super(pRequest, pActivity, pFrag, pPets);

    }


    /*******************************************************************************************************************
     *
     *                                             TOKEN LISTENER STUFF
     *
     *******************************************************************************************************************/

    @Override
    protected void notifyTokenValid(GetPetsResponse pResponse) {

        // Counts only tracked pets whose sync time moved forward; e.g. tracking two pets where
        // only one has a newer sync time gives 1, which is not 2, so polling continues.
        ArrayList<PetItem> pets = pResponse.getPets();
        int updated = 0;

        for(PetItem pet : pets) {

            if (isPetUpdated(pet)) {
                updated++;
            }

        }

        if(updated == mPetIds.size()) { // success

            mPolling = false;

            if(!mCanceled) {
                // Only a response in which every tracked pet has synced is stored in the
                // activity's response cache.
                mActivityReference.getResponseCache().cacheResponse(pResponse);
                doFinalRequestFinished();
            }


        } else { // still not updated

            if(!mCanceled) {

                boolean sendAnotherRequest = false;

                // Check and increment happen together under the lock, so two responses arriving at
                // once cannot both take the last retry.
                synchronized (this) {
                    if(mRetryCount < 30) {
                        sendAnotherRequest = true;
                        mRetryCount++;
                    }
                }

                if(sendAnotherRequest) {

                    // The wait runs on a new thread, so the thread delivering this response is not
                    // held for the five seconds.
                    Thread thread = new Thread() {

                        @Override
                        public void run() {

                            try {
                                Thread.sleep(5000); // sleep five seconds and then try again
                            } catch (InterruptedException e) {
                                // do nothing
                            }

                            // A fresh request each round, with this listener attached so the next
                            // response comes back into this method.
                            GetPetsRequest request = new GetPetsRequest(mCustomerId, false);
                            request.setListener(GetPetsWithPollingRequestListener.this);
                            mActivityReference.getApplicationInstance().getRequestProcessor().queueRequest(request);

                        }

                    };

                    thread.start();

                } else {

                    // Timing out ends polling without caching or a toast, and mPolling stays true.
                    log.fine("Pets polling timed out");

                    doFinalRequestFinished();

                }

            }

        }

    }


    /*******************************************************************************************************************
     *
     *                                               OTHER METHODS
     *
     *******************************************************************************************************************/

    @Override
    // add pet to list to poll for, also add last sync date time in millis to compare with polling
    public void addPet(PetItem pPet) {

        // A pet already tracked keeps its first stored sync time, so later calls cannot move its
        // baseline forward.
        if(!mPetIds.contains(pPet.getPetId())) {

            mPetIds.add(pPet.getPetId());
            mPetDates.append(pPet.getPetId(), pPet.getLastSyncDateTimeUtcParsed().getTime());

        }

    }

    // tests if the time for last sync has updated from what it was previously
    private boolean isPetUpdated(PetItem pPet) { // don't check if fixes are updated

        // Untracked pets short-circuit to false before mPetDates is read.
        return mPetIds.contains(pPet.getPetId()) && // polling for Pet

                pPet.getLastSyncDateTimeUtcParsed().getTime() > mPetDates.get(pPet.getPetId()); // last sync is newer than the stored one

    }

}
