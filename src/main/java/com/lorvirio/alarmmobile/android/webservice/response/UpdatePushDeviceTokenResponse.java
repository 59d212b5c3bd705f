/*
 * Declares no members of its own and relies wholly on BaseResponse.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class UpdatePushDeviceTokenResponse extends BaseResponse
{
}
