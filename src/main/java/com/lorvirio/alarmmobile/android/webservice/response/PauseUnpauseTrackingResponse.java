package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Base response extended for named class reference of pausing/unpausing tracking.
 */
@SuppressWarnings("EmptyClass")
public class PauseUnpauseTrackingResponse extends BaseGeoFenceResponse
{
}
