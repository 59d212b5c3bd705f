package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Base locate response extended for named class reference.
 */
@SuppressWarnings("EmptyClass")
public class LocatePetsResponse extends BasePetResponse
{
}
