/*
 * Marker response type that adds no fields or methods to BaseGeoFenceResponse.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class FenceCrossedResponse extends BaseGeoFenceResponse {

}
