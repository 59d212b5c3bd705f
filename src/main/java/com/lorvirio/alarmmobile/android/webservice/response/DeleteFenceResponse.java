/*
 * Reply to a fence deletion; it adds nothing to BaseResponse's token status.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class DeleteFenceResponse extends BaseResponse {
}
