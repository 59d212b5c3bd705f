/*
 * Builds the SetThermostatMode request and parses the reply with SetThermostatModeResponseParser.
 * The three constructors are chained, each calling the one with one fewer argument and then adding
 * one key, so the post data grows from three keys to four to five: device and mode keys, then
 * DesiredTemperature, then DesiredLowTemperature.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.SetThermostatModeResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.SetThermostatModeResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetThermostatModeRequest extends BaseTokenRequest<SetThermostatModeResponse> {

    public SetThermostatModeRequest(int pCustomerId, int pDeviceId, int pDesiredTemperatureMode, int pDesiredProgrammingMode) {
        super(pCustomerId);

        setPostData("DeviceId", Integer.toString(pDeviceId));
        setPostData("DesiredTemperatureMode", Integer.toString(pDesiredTemperatureMode));
        setPostData("DesiredProgrammingMode", Integer.toString(pDesiredProgrammingMode));
    }

    public SetThermostatModeRequest(int pCustomerId, int pDeviceId, int pDesiredTemperatureMode, int pDesiredProgrammingMode,
            int pDesiredTemperature) {
        // Calling the four-argument form first means DeviceId and both mode values are set before
        // DesiredTemperature is added.
        this(pCustomerId, pDeviceId, pDesiredTemperatureMode, pDesiredProgrammingMode);

        setPostData("DesiredTemperature", Integer.toString(pDesiredTemperature));
    }

    public SetThermostatModeRequest(int pCustomerId, int pDeviceId, int pDesiredTemperatureMode, int pDesiredProgrammingMode,
            int pDesiredTemperature, int pDesiredLowTemperature) {
        // A low temperature is only accepted together with a main temperature; no constructor
        // sends DesiredLowTemperature alone.
        this(pCustomerId, pDeviceId, pDesiredTemperatureMode, pDesiredProgrammingMode, pDesiredTemperature);

        setPostData("DesiredLowTemperature", Integer.toString(pDesiredLowTemperature));
    }

    @Override
    protected String getAction() {
        return "SetThermostatMode";
    }

    @Override
    protected SetThermostatModeResponse doParseXml(XmlPullParser pResponseParser) throws XmlPullParserException, IOException {
        return new SetThermostatModeResponseParser().parse(pResponseParser);
    }
}
