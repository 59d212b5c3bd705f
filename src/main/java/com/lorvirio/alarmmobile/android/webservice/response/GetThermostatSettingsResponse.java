/*
 * Wraps one ThermostatSettingsItem for a thermostat settings reply, built on the thermostat base
 * response type.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Parses the getThermostatSettings web service response into a usable object
 */
public class GetThermostatSettingsResponse extends BaseThermostatResponse {

	private ThermostatSettingsItem mThermostatSettingsItem;
	@SuppressWarnings("unused")
	private int mDeviceId;
	
	public ThermostatSettingsItem getThermostatSettingsItem() {
		return mThermostatSettingsItem;
	}
	
	public void setThermostatSettingsItem(ThermostatSettingsItem thermostatSettingsItem) {
		mThermostatSettingsItem = thermostatSettingsItem;
	}
	
	@Override
	public void setDeviceId(int deviceId) {
		mDeviceId = deviceId;
	}
}
