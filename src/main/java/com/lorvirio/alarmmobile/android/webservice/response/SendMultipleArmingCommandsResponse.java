/*
 * Response to sending several arming commands; adds nothing to BaseResponse.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class SendMultipleArmingCommandsResponse extends BaseResponse {
}
