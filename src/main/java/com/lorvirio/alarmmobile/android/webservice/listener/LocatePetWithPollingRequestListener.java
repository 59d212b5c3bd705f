/*
 * Polls the pet list after a location request until each tracked pet reports a location fix or
 * fine-location response newer than the moment it was added. Each pet is dropped from mPetIds as
 * soon as it updates and the fragment is told about that pet, so polling succeeds once the tracked
 * set is empty. An unfinished poll waits five seconds on a background thread and requeues a
 * GetPetsRequest to this same listener. On timeout a toast uses the name chosen in addPet.
 */
package com.lorvirio.alarmmobile.android.webservice.listener;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.request.GetPetsRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GeoLocationFixItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetPetsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.PetItem;

import java.util.ArrayList;
import java.util.logging.Logger;

public class LocatePetWithPollingRequestListener extends BaseGetPetsWithPollingRequestListener<GetPetsResponse> {

    private static Logger log = Logger.getLogger(LocatePetWithPollingRequestListener.class.getCanonicalName());

    private String mPetNameForToast;


    /*******************************************************************************************************************
     *
     *                                                 CONSTRUCTOR
     *
     *******************************************************************************************************************/

    public LocatePetWithPollingRequestListener(GetPetsRequest pRequest, MainActivity pActivity, AlarmFragment pFrag,
                                               ArrayList<PetItem> pPets) {

        super(pRequest, pActivity, pFrag, pPets);

    }


    /*******************************************************************************************************************
     *
     *                                            TOKEN LISTENER STUFF
     *
     *******************************************************************************************************************/

    @Override
    protected void notifyTokenValid(GetPetsResponse pResponse) {

        // isPetUpdated removes each finished pet from mPetIds as it goes, so the size check below
        // reflects only what is still pending after this response.
        ArrayList<PetItem> pets = pResponse.getPets();

        for (PetItem pet : pets) {

            if (isPetUpdated(pet)) {
                // The whole response is cached again for each pet that finishes in it, before the
                // fragment is given that pet's id.
                mActivityReference.getResponseCache().cacheResponse(pResponse);
                mFragReference.slowListenerFinished(pet.getPetId());
            }

        }

        if (mPetIds.size() == 0) { // success

            mPolling = false;

            if (!mCanceled) {
                doFinalRequestFinished();
            }

        } else { // still not updated

            if (!mCanceled) {

                boolean sendAnotherRequest = false;

                synchronized (this) {
                    // The counter is raised under the lock, and a locate that never completes
                    // stops once mRetryCount reaches 30.
                    if (mRetryCount < 30) {
                        sendAnotherRequest = true;
                        mRetryCount++;
                    }
                }

                if (sendAnotherRequest) {

                    Thread thread = new Thread() {

                        @Override
                        public void run() {

                            try {
                                Thread.sleep(5000); // sleep five seconds and then try again
                            } catch (InterruptedException e) {
                                // do nothing
                            }

                            GetPetsRequest request = new GetPetsRequest(mCustomerId, false);
                            request.setListener(LocatePetWithPollingRequestListener.this);
                            mActivityReference.getApplicationInstance().getRequestProcessor().queueRequest(request);

                        }

                    };

                    thread.start();

                } else {

                    log.fine("Locate pets timed out");

                    // Formats the timeout message with the pet name or generic label set in
                    // addPet.
                    mActivityReference.showToastFromBackground(mActivityReference.getString(R.string.tagg_location_failed_toast, mPetNameForToast));

                    doFinalRequestFinished();

                }

            }

        }

    }


    /*******************************************************************************************************************
     *
     *                                             OTHER METHODS
     *
     *******************************************************************************************************************/

    @Override
    // add pet to list to poll for, also add the current time in millis to compare with polling
    public void addPet(PetItem pPet) {

        if (!mPetIds.contains(pPet.getPetId())) {
            mPetIds.add(pPet.getPetId());
            // The baseline is the moment the pet is added, so any fix or fine-location response
            // after the request counts as new.
            mPetDates.append(pPet.getPetId(), System.currentTimeMillis()); // it's just the millis as a long, use it for either last fix or last sync
        }

        // Checks the size after adding; e.g. one pet gives its own name, and adding a second
        // switches the toast to the generic pets label.
        if (mPetIds.size() == 1) {
            mPetNameForToast = pPet.getPetName();
        } else {
            mPetNameForToast = mActivityReference.getString(R.string.tagg_your_pets);
        }

    }

    private boolean isPetUpdated(PetItem pPet) {

        if (mPetIds.contains(pPet.getPetId())) { // pet is being tracked for polling

            long oldTime = mPetDates.get(pPet.getPetId());

            // Either timestamp newer than the baseline is enough; with no fix getDate gives 0, so
            // only the fine-location response time can succeed.
            if (getDate(pPet.getLastKnownLocation()) > oldTime || // pet has new fix timestamp

                pPet.getLastFineLocationResponseDateTimeUtcParsed().getTime() > oldTime) { // pet has new last fine location request response date

                // Dropping the pet here stops later responses from reporting it again and shrinks
                // mPetIds toward the empty-set success test.
                mPetIds.remove(mPetIds.indexOf(pPet.getPetId())); // don't need polling for it anymore
                mPetDates.remove(pPet.getPetId());

                return true; // condition is met for the pet

            }

        }

        return false;

    }

    // fix time in millis, or 0 when there is no fix
    private long getDate(GeoLocationFixItem pDateItem) {
        return pDateItem != null ? pDateItem.getFixDateTimeUtcParsed().getTime() : 0;
    }

}
