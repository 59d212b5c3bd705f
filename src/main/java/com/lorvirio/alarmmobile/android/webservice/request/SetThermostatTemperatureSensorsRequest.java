/*
 * Sends the remote temperature sensors to use for one thermostat, plus an algorithm type, for the
 * SetThermostatTemperatureSensors action, and parses the reply with
 * SetThermostatTemperatureSensorsResponseParser. The id list is not joined here;
 * StringUtils.buildIntegerList turns it into the single TemperatureSensors value.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.parser.SetThermostatTemperatureSensorsResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.SetThermostatTemperatureSensorsResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetThermostatTemperatureSensorsRequest extends BaseTokenRequest<SetThermostatTemperatureSensorsResponse> {

    public SetThermostatTemperatureSensorsRequest(int pCustomerId, int pDeviceId, ArrayList<Integer> pTemperatureSensorIds,
            int pRemoteTemperatureAlgorithm) {
        super(pCustomerId);

        setPostData("DeviceId", Integer.toString(pDeviceId));
        setPostData("TemperatureSensors", StringUtils.buildIntegerList(pTemperatureSensorIds));
        // The algorithm is sent as the plain integer passed in, with no check on its range.
        setPostData("RemoteTempAlgorithmType", Integer.toString(pRemoteTemperatureAlgorithm));
    }

    @Override
    protected SetThermostatTemperatureSensorsResponse doParseXml(XmlPullParser pResponseParser) throws XmlPullParserException, IOException {
        return new SetThermostatTemperatureSensorsResponseParser().parse(pResponseParser);
    }

    @Override
    protected String getAction() {
        return "SetThermostatTemperatureSensors";
    }
}
