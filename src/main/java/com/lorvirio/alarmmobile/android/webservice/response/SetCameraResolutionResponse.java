/*
 * Response to setting camera resolution; adds nothing to BaseCameraResponse.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class SetCameraResolutionResponse extends BaseCameraResponse {
}
