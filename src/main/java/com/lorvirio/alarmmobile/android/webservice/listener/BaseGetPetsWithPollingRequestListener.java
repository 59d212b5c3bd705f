/*
 * Base for a polling pet request that acts as a SlowListener and keeps a list of pet ids with a
 * date per pet. It also holds the MainActivity and AlarmFragment it reports to. The constructor
 * takes the selected customer id from the fragment and passes each given PetItem to the subclass's
 * addPet. When polling ends, doFinalRequestFinished unregisters the listener from the fragment if
 * that fragment is active, otherwise from the activity, unless cancel was called first. merge
 * folds in pets from another listener of the same concrete class.
 */
package com.lorvirio.alarmmobile.android.webservice.listener;

import android.util.SparseArray;

import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.webservice.request.BaseTokenRequest;
import com.lorvirio.alarmmobile.android.webservice.response.BasePetResponse;
import com.lorvirio.alarmmobile.android.webservice.response.PetItem;

import java.util.ArrayList;

public abstract class BaseGetPetsWithPollingRequestListener<T extends BasePetResponse>
      extends BaseMainActivityTokenRequestListener<T> implements SlowListener {

   protected ArrayList<Integer> mPetIds;
   /**
    * Keyed by pet id; merge copies the entry for each id it adds.
    */
   protected SparseArray<Long> mPetDates;

   protected MainActivity mActivityReference;
   protected AlarmFragment mFragReference;
   /**
    * Set by cancel; once true, doFinalRequestFinished skips all unregistering.
    */
   protected boolean mCanceled;

   protected int mRetryCount;
   protected boolean mPolling;
   protected int mCustomerId;
   
   public BaseGetPetsWithPollingRequestListener(BaseTokenRequest<T> request, MainActivity context, AlarmFragment frag, ArrayList<PetItem> petItems) {
      super(context.getApplicationInstance(), context, request);

      mActivityReference = context;
      mFragReference = frag;
      mPetIds = new ArrayList<>();
      mPetDates = new SparseArray<>();
      mCustomerId = frag.getSelectedCustomerId();

      mRetryCount = 0;
      mPolling = true;
      mCanceled = false;
      
      // addPet is called from this base constructor, so it runs before any subclass field
      // initializers or constructor body.
      for (PetItem petItem : petItems) {
    	  addPet(petItem);
      }
   }
   
   public abstract void addPet(PetItem item);

   @Override
   protected void doRequestFinished() {
   }
   
   protected void doFinalRequestFinished() {
	   if (!mCanceled) {
		   if (mFragReference.isActiveFragment()) {
			   mFragReference.unregisterSlowListener();
			   mFragReference.slowListenerFinished();
		   }
		   else {
			   // Unregisters under this base class's canonical name, not the concrete subclass's
			   // name.
			   mActivityReference.unregisterSlowListener(BaseGetPetsWithPollingRequestListener.class.getCanonicalName());
		   }
	   }
   }
   
   @Override
   public void handleNewFragment(AlarmFragment fragment) {
      // Repoints at a replacement fragment so that final cleanup reaches the current one.
      mFragReference = fragment;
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
      return mPetIds;
   }
   
   /**
    * Pets carry no original or desired state here, so both methods report 0 for any id.
    */
   @Override
   public int getOriginalState(int id) {
      return 0;
   }

   @Override
   public int getDesiredState(int id) {
      return 0;
   }
   
   /**
    * Ignored; ids arrive through addPet or merge instead.
    */
   @Override
   public void addId(int id, int dummy, int dummy2) {
   }
   
   @Override
   public void updateActivityReference(MainActivity context) {
      // Updates both the base class's activity and this copy, so error handling and cleanup use
      // the same activity.
      super.updateActivityReference(context);
      mActivityReference = context;
   }

   public void merge(BaseGetPetsWithPollingRequestListener<?> listener) {
      // Canonical class names are compared, so only a listener of the same concrete subclass is
      // merged; any other is ignored.
      if (getClass().getCanonicalName().equals(listener.getClass().getCanonicalName())) {            
         for (int i=0;i<listener.mPetIds.size();i++) {
            int petId = listener.mPetIds.get(i);
            // Ids already present are skipped and keep this listener's date. For example, merging
            // {1,2} with {2,3} gives {1,2,3}, with the date for 3 taken from the other listener.
            if (!mPetIds.contains(petId)) {
               mPetIds.add(petId);
               mPetDates.append(petId, listener.mPetDates.get(petId));
            }
         }
      }
   }
}
