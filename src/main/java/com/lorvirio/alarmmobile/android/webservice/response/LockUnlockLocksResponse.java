package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Base response extended for named class reference of locks.
 */
@SuppressWarnings("EmptyClass")
public class LockUnlockLocksResponse extends BaseResponse
{
}
