package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Base response extended for named class reference of pausing push notifications.
 */
@SuppressWarnings("EmptyClass")
public class PausePushNotificationsResponse extends BaseResponse
{
}
