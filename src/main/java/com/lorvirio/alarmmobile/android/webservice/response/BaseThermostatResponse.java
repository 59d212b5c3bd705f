/*
 * Extends BaseResponse with a valid-thermostat flag and a device id for thermostat replies.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class BaseThermostatResponse extends BaseResponse {

    private boolean mValidThermostat;
    private int mDeviceId;

    public void setValidThermostat(boolean validThermostat) {
        mValidThermostat = validThermostat;
    }

    public void setDeviceId(int deviceId) {
        mDeviceId = deviceId;
    }
}
