/*
 * Response to saving thermostat settings; adds nothing to BaseThermostatResponse.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class SetThermostatSettingsResponse extends BaseThermostatResponse {
}
