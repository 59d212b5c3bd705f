/*
 * Carries push-notification state from the service: a subscription flag, a paused flag and an
 * integer of pause bits. Each setter stores its value and each getter returns it unchanged.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Class for the data pulled from the getPushNotificationSettings call to the web service
 */
public class GetPushNotificationSettingsResponse extends BaseResponse {
	
	private boolean mSubscribedToPushNotifications;
	private boolean mPushNotificationsPaused;
	/**
	 * Raw bit field kept as an int; no bit is interpreted in this class, so callers do any masking
	 * themselves.
	 */
	private int mNotificationsPausedBits;
	
	public boolean getSubscribedToPushNotifications() {
		return mSubscribedToPushNotifications;
	}
	
	public boolean getPushNotificationsPaused() {
		return mPushNotificationsPaused;
	}
	
	public int getNotificationsPausedBits() {
		return mNotificationsPausedBits;
	}
	
	public void setSubscribedToPushNotifications(boolean subscribedToPushNotifications) {
		mSubscribedToPushNotifications = subscribedToPushNotifications;
	}
	
	public void setPushNotificationsPaused(boolean pushNotificationsPaused) {
		mPushNotificationsPaused = pushNotificationsPaused;
	}
	
	public void setNotificationsPausedBits(int notificationsPausedBits) {
		mNotificationsPausedBits = notificationsPausedBits;
	}
}
