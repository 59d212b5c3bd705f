/*
 * Requests one thermostat's schedules for a given temperature mode from the GetThermostatSchedules
 * action and turns the XML reply into a GetThermostatSchedulesResponse through
 * GetThermostatSchedulesResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.GetThermostatSchedulesResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatSchedulesResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetThermostatSchedulesRequest extends BaseTokenRequest<GetThermostatSchedulesResponse>
{
    public GetThermostatSchedulesRequest (int customerId, int deviceId, int temperatureMode)
    {
        super(customerId);
        // The device id and temperature mode are posted as decimal text, exactly as passed in;
        // this class does not check their values.
        setPostData("DeviceId", Integer.toString(deviceId));
        setPostData("TemperatureMode", Integer.toString(temperatureMode));
    }

    @Override
    protected GetThermostatSchedulesResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new GetThermostatSchedulesResponseParser().parse(parser);
    }

    @Override
    protected String getAction()
    {
        return "GetThermostatSchedules";
    }
}
