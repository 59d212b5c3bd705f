package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Base response extended for named class reference of open/closed garage doors.
 */
@SuppressWarnings("EmptyClass")
public class OpenCloseGarageDoorsResponse extends BaseResponse
{
}
