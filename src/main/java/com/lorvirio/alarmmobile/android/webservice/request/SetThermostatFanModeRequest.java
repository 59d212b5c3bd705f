/*
 * Builds the SetThermostatFanMode request for one device and parses its reply with
 * SetThermostatFanModeResponseParser. The short constructor sends only the device id and fan mode,
 * and the long one reuses it and then adds a duration.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.SetThermostatFanModeResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.SetThermostatFanModeResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetThermostatFanModeRequest extends BaseTokenRequest<SetThermostatFanModeResponse> {

    public SetThermostatFanModeRequest(int pCustomerId, int pDeviceId, int pDesiredFanMode) {
        super(pCustomerId);

        setPostData("DeviceId", Integer.toString(pDeviceId));
        setPostData("DesiredFanMode", Integer.toString(pDesiredFanMode));
    }

    public SetThermostatFanModeRequest(int pCustomerId, int pDeviceId, int pDesiredFanMode,
            int pDesiredFanDuration) {

        // Chaining to the short constructor keeps the DeviceId and DesiredFanMode keys identical
        // in both forms; only DesiredFanDuration is added here, so requests built with three
        // arguments carry no duration key at all.
        this(pCustomerId, pDeviceId, pDesiredFanMode);
        setPostData("DesiredFanDuration", Integer.toString(pDesiredFanDuration));
    }

    @Override
    protected String getAction() {
        return "SetThermostatFanMode";
    }

    @Override
    protected SetThermostatFanModeResponse doParseXml(XmlPullParser pResponseParser) throws XmlPullParserException, IOException {
        return new SetThermostatFanModeResponseParser().parse(pResponseParser);
    }
}
