/*
 * Requests the settings of one thermostat, identified by its device id, from the
 * GetThermostatSettings action and turns the XML reply into a GetThermostatSettingsResponse
 * through GetThermostatSettingsResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.GetThermostatSettingsResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatSettingsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetThermostatSettingsRequest extends BaseTokenRequest<GetThermostatSettingsResponse>
{
    public GetThermostatSettingsRequest(int customerId, int deviceId)
    {
        super(customerId);
        // The device id is posted as decimal text; the customer id goes only to the base
        // constructor.
        setPostData("DeviceId", Integer.toString(deviceId));
    }

    @Override
    protected GetThermostatSettingsResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new GetThermostatSettingsResponseParser().parse(parser);
    }

    @Override
    protected String getAction()
    {
        return "GetThermostatSettings";
    }
}
