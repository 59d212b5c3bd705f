package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatSettingsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses thermostat settings: the "gtsetr" attributes and a single "tsi" settings item.
 */
public class GetThermostatSettingsResponseParser extends BaseResponseParser<GetThermostatSettingsResponse>
{
    @Override
    protected GetThermostatSettingsResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        GetThermostatSettingsResponse response = new GetThermostatSettingsResponse();

        // Remember the tag depth
        int startingDepth = parser.getDepth();

        while (true)
        {
            switch (parser.getEventType())
            {
                case XmlPullParser.START_TAG:
                    // Parse nested elements and set them into the response
                    // To make this work, we need to make sure we call nextTag()
                    // at the end of this loop iteration.
                    String elementName = parser.getName();
                    if (elementName.equals("gtsetr"))
                    {
                        parseAttributes(response, parser);
                    }
                    else if (elementName.equals("tsi"))
                    {
                        // If "tsi" appears more than once, the last one wins, because each parse
                        // replaces the stored item.
                        response.setThermostatSettingsItem(new ThermostatSettingsItemParser().parse(parser));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // If this is the end tag of our response element, then we're done
                    if (parser.getDepth() == startingDepth)
                    {
                        // Return the fully parsed response object
                        return response;
                    }
                    break;
            }
            // Move to the next xml tag
            parser.nextTag();
        }
    }

    @Override
    protected void parseAttributes(GetThermostatSettingsResponse response, XmlPullParser parser)
    {
        super.parseAttributes(response, parser);

        response.setValidThermostat(Boolean.parseBoolean(parser.getAttributeValue(null, "vt")));
        // A missing or non-numeric "did" throws NumberFormatException.
        response.setDeviceId(Integer.parseInt(parser.getAttributeValue(null, "did")));
    }
}
