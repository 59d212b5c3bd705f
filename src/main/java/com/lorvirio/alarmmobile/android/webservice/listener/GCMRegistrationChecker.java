/*
 * Queries the server's push-notification settings for the selected customer and drives GCM
 * registration from the answer. The static performRegistration checks device support, then
 * registers or unregisters; when no GCM call is needed, it broadcasts a GCM_REGISTRATION intent
 * itself, which registerRegistrationReceiver can pick up. The two instance checks each queue a
 * GetPushNotificationSettingsRequest whose listener acts only on a valid-token response: it either
 * re-registers or calls the optional DeviceNotSubscribedListener. Both checks return before the
 * response arrives.
 */
package com.lorvirio.alarmmobile.android.webservice.listener;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.lorvirio.alarmmobile.android.AlarmMobile;
import com.lorvirio.alarmmobile.android.AlarmMobileSettings;
import com.lorvirio.alarmmobile.android.activity.BaseActivity;
import com.lorvirio.alarmmobile.android.webservice.request.GetPushNotificationSettingsRequest;
import com.lorvirio.alarmmobile.android.webservice.response.GetPushNotificationSettingsResponse;
import com.google.android.gcm.GCMRegistrar;

import java.util.logging.Logger;

/**
 * Used by activities (and fragments) to check the push notification settings
 * and perform GCM registration when needed.
 *
 */
public class GCMRegistrationChecker {

    /**
     * Only fine-level messages from performRegistration go through this logger.
     */
    private static final Logger log = Logger.getLogger(GCMRegistrationChecker.class.getCanonicalName());
    
    /**
     * Called by doGcmNeedsToReregisterCheck when the server reports no subscription, and by
     * doGcmPausedByFeedbackCheck when the device is unsubscribed or the feedback pause bit is
     * clear.
     */
    public interface DeviceNotSubscribedListener {
    	void onDeviceNotSubscribed();
    }
    
	private AlarmMobile mApplicationInstance;
	private BaseActivity mActivity;
	/**
	 * May be null; both checks then skip the callback.
	 */
	private DeviceNotSubscribedListener mListener;

	public GCMRegistrationChecker(AlarmMobile applicationInstance, BaseActivity activity, DeviceNotSubscribedListener listener) {
		mApplicationInstance = applicationInstance;
		mActivity = activity;
		mListener = listener;
	}

    /**
     * Registers or unregisters the current device with GCM.
     * 
     * @param activity the activity owning this request
     * @param fShouldRegister if true, the device should be registered.  If false,
     * the device should be unregistered.
     */
	public static void performRegistration(Activity activity, boolean fShouldRegister) {
        // Any exception from the checks or the register and unregister calls ends up in the catch
        // below and is only logged, so the caller never learns whether anything happened.
        try {
            GCMRegistrar.checkDevice(activity);
            GCMRegistrar.checkManifest(activity);
            // The stored registration id picks the branch below; the register and unregister calls
            // themselves are asynchronous in GCMRegistrar.
            final String regId = GCMRegistrar.getRegistrationId(activity);
            if (fShouldRegister) {
                // An empty id leads to a GCM register call; otherwise no GCM call is made and the
                // existing id is broadcast with a registration_id extra, so receivers still get an
                // id.
                if (regId.equals("")) {
                    GCMRegistrar.register(activity, AlarmMobileSettings.GCM_SENDER_ID);
                } else {
                    log.fine("Attempting to register a device that is already registered for GCM");
                    Intent intent = new Intent("com.lorvirio.alarmmobile.android.GCM_REGISTRATION");
                    intent.putExtra("registration_id", regId);
                    activity.getApplication().sendBroadcast(intent);
                }
            } else {
                // Mirror of the register case: only a non-empty id is unregistered, and otherwise
                // an "unregistered" extra is broadcast directly.
                if (!regId.equals("")) {
                    GCMRegistrar.unregister(activity);
                } else {
                    log.fine("Attempting to unregister a device that is not registered for GCM");
                    Intent intent = new Intent("com.lorvirio.alarmmobile.android.GCM_REGISTRATION");
                    intent.putExtra("unregistered", "unregistered");
                    activity.getApplication().sendBroadcast(intent);
                }
            }
        } catch(Exception e) {
            log.fine("This device does not support GCM");
        }
	}

    /**
     * Registers a receiver for the GCM_REGISTRATION broadcasts that this class and
     * GCMIntentService send, not exported where the platform allows it.
     */
    public static void registerRegistrationReceiver(Context context, BroadcastReceiver receiver) {
        // The action must match the string used by the broadcasts in performRegistration.
        IntentFilter filter = new IntentFilter("com.lorvirio.alarmmobile.android.GCM_REGISTRATION");
        // From API 33 the flag overload is available, and RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent by this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
	
	/**
	 * Re-registers a subscribed device from scratch, with the selected customer's settings read at
	 * call time.
	 */
	public void doGcmNeedsToReregisterCheck() {
		final int customerId = mApplicationInstance.getCustomerPermissionsPreferencesAdapter()
				.getSelectedCustomerSessionInfo().getCustomerId();
		
    	GetPushNotificationSettingsRequest request = new GetPushNotificationSettingsRequest(customerId);
    	request.setListener(new GetPushNotificationSettingsRequestListener(mActivity, request) {
            protected void notifyTokenValid(GetPushNotificationSettingsResponse response) {
            	if(response.getSubscribedToPushNotifications()) {
					// always unregister then do a fresh registration
                	GCMRegistrar.unregister(GCMRegistrationChecker.this.mActivity);
            		// Calls GCMRegistrar directly instead of performRegistration, so neither the
            		// stored-id branch nor the catch there applies.
            		GCMRegistrar.register(GCMRegistrationChecker.this.mActivity, AlarmMobileSettings.GCM_SENDER_ID);
            	} else {
            		if(GCMRegistrationChecker.this.mListener != null) {
            			GCMRegistrationChecker.this.mListener.onDeviceNotSubscribed();
            		}
            	}
            }
	    });
        mApplicationInstance.getRequestProcessor().queueRequest(request);
    }
	
	/**
	 * Registers again only when the device is subscribed and the server marks its notifications as
	 * paused by feedback.
	 */
	public void doGcmPausedByFeedbackCheck() {
		final int customerId = mApplicationInstance.getCustomerPermissionsPreferencesAdapter()
				.getSelectedCustomerSessionInfo().getCustomerId();
		
    	GetPushNotificationSettingsRequest request = new GetPushNotificationSettingsRequest(customerId);
    	request.setListener(new GetPushNotificationSettingsRequestListener(mActivity, request) {
            protected void notifyTokenValid(GetPushNotificationSettingsResponse response) {
            	// bit 2 of the paused bits marks notifications paused by feedback
            	if(response.getSubscribedToPushNotifications() && (response.getNotificationsPausedBits() & 2) != 0) {
            		// Example: paused bits 6 gives 6 & 2 = 2, so registration runs; bits 1 gives
            		// 0, and the listener is called. Because this goes through
            		// performRegistration, an id that is already stored is only rebroadcast.
            		GCMRegistrationChecker.performRegistration(GCMRegistrationChecker.this.mActivity, true);
            	} else {
            		if(GCMRegistrationChecker.this.mListener != null) {
            			GCMRegistrationChecker.this.mListener.onDeviceNotSubscribed();
            		}
            	}
            }
	    });
        mApplicationInstance.getRequestProcessor().queueRequest(request);
	}
	
    /**
     * Shared base for the two anonymous listeners; each supplies only notifyTokenValid.
     */
    private abstract class GetPushNotificationSettingsRequestListener extends BaseLoggedInActivityTokenRequestListener<GetPushNotificationSettingsResponse> {

        public GetPushNotificationSettingsRequestListener(BaseActivity activity, GetPushNotificationSettingsRequest request) {
            // Takes the application from the enclosing checker instead of from the activity.
            super(GCMRegistrationChecker.this.mApplicationInstance, activity, request);
        }

        @Override
        protected abstract void notifyTokenValid(GetPushNotificationSettingsResponse response);

        /**
         * Left empty, so finishing one of these requests resets no UI state.
         */
        @Override
        protected void doRequestFinished() {}
    }
}
