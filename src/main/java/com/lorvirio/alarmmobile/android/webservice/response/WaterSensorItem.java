/*
 * Inherits every field and the equals(WaterItem) comparison from WaterItem unchanged.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class WaterSensorItem extends WaterItem
{
}
