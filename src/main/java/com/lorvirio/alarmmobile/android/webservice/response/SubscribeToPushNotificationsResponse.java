/*
 * Response to subscribing to push notifications; carries only the BaseResponse fields.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class SubscribeToPushNotificationsResponse extends BaseResponse {
}
