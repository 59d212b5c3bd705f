package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Base response extended for named class reference for response for pan/tilt
 */
@SuppressWarnings("EmptyClass")
public class PanTiltPresetResponse extends BaseCameraResponse
{
}
