package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Base response extended for named class reference of opened/closed water valves.
 */
@SuppressWarnings("EmptyClass")
public class OpenCloseWaterValvesResponse extends BaseResponse
{
}
