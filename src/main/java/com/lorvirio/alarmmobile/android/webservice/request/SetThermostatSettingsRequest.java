/*
 * Sends a thermostat's settings for the SetThermostatSettings action: the device id, a
 * setup-wizard flag, two flattened lists, a combo logic value and a fan control value, all as
 * strings. The two private builders turn the lists into semicolon-separated text before
 * setPostData stores them, and SetThermostatSettingsResponseParser reads the reply.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.SetThermostatSettingsResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.SetThermostatSettingsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.ThermostatSettingsConfigurationItem;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetThermostatSettingsRequest extends BaseTokenRequest<SetThermostatSettingsResponse> {

    public SetThermostatSettingsRequest(int pCustomerId, int pDeviceId, boolean pCalledFromSetupWizard,
            ArrayList<ThermostatSettingsConfigurationItem> pThermostatSettingValues, ArrayList<Integer> pPairedTempSensorValues, int pComboLogic, int pFanOnControl) {
        super(pCustomerId);
        setPostData("DeviceId", Integer.toString(pDeviceId));
        // Boolean.toString writes exactly "true" or "false".
        setPostData("CalledFromSetupWizard", Boolean.toString(pCalledFromSetupWizard));
        setPostData("ThermostatsSettingsList", buildThermostatSettingsValuesString(pThermostatSettingValues));
        setPostData("RtsIdsToPair", buildPairedTempSensorString(pPairedTempSensorValues));
        setPostData("ThermostatComboLogic", String.valueOf(pComboLogic));
        setPostData("EnableFanOnControl", String.valueOf(pFanOnControl));
    }

    @Override
    protected String getAction() {
        return "SetThermostatSettings";
    }

    @Override
    protected SetThermostatSettingsResponse doParseXml(XmlPullParser pResponseParser) throws XmlPullParserException, IOException {
        return new SetThermostatSettingsResponseParser().parse(pResponseParser);
    }

    /**
     * Each item becomes "settingId,selectedValue", joined by semicolons with none after the last;
     * the index check is what drops the trailing separator. Example: items (3, 1) and (7, 0) give
     * "3,1;7,0", and an empty list gives an empty string.
     */
    private String buildThermostatSettingsValuesString(ArrayList<ThermostatSettingsConfigurationItem> pThermostatSettings) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < pThermostatSettings.size(); i++) {
            ThermostatSettingsConfigurationItem si = pThermostatSettings.get(i);
            sb.append(si.getSettingID()).append(",").append(si.getSelectedValue());
            if (i != pThermostatSettings.size() - 1) {
                sb.append(";");
            }
        }
        return sb.toString();
    }

    /**
     * Same joining rule as the settings builder but with bare integers: [12, 15] gives "12;15", a
     * single sensor gives "12" and an empty list gives an empty string. String.valueOf on a null
     * element writes "null".
     */
    private String buildPairedTempSensorString(ArrayList<Integer> pTemperatureSensors) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < pTemperatureSensors.size(); i++) {
            sb.append(String.valueOf(pTemperatureSensors.get(i)));
            if (i != pTemperatureSensors.size() - 1) {
                sb.append(";");
            }
        }
        return sb.toString();
    }
}
