package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * A basic response from the CenterCamera request.
 */
@SuppressWarnings("UnusedDeclaration")
public class CenterCameraResponse extends BaseCameraResponse {
}
