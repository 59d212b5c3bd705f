/*
 * Walks a thermostat schedules reply, taking the root element's attributes and handing each of
 * five transition-list elements to a new ThermostatScheduleTransitionListParser, which fills one
 * list on the response. The loop reads the current event, acts on start tags, then calls nextTag.
 * It returns when an end tag appears at the depth recorded on entry.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatSchedulesResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetThermostatSchedulesResponseParser extends BaseResponseParser<GetThermostatSchedulesResponse>
{
    @Override
    protected GetThermostatSchedulesResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // The response starts empty, and any list element absent from the reply leaves its setter
        // uncalled.
        GetThermostatSchedulesResponse response = new GetThermostatSchedulesResponse();

        // Remember the tag depth
        int startingDepth = parser.getDepth();

        // For example, if parsing starts on <gtschr> at depth 1, a <tstl> child sits at depth 2,
        // so its end tag does not stop the loop. Only </gtschr> back at depth 1 returns.
        while (true)
        {
            switch (parser.getEventType())
            {
                case XmlPullParser.START_TAG:
                    // Parse nested elements and set them into the response
                    // To make this work, we need to make sure we call nextTag()
                    // at the end of this loop iteration.
                    String elementName = parser.getName();
                    // Unmatched names are skipped without action, but the loop still steps through
                    // their children via nextTag.
                    switch (elementName)
                    {
                        case "gtschr":
                            // The root is matched by name, so its attributes are read whenever a
                            // "gtschr" start tag is seen, not only on entry.
                            parseAttributes(response, parser);
                            break;
                        case "tstl":
                            response.setThermostatScheduleTransitionList(new ThermostatScheduleTransitionListParser().parse(parser));
                            break;
                        case "temp24":
                            response.setTemplate24ScheduleTransitionList(new ThermostatScheduleTransitionListParser().parse(parser));
                            break;
                        case "temp22":
                            response.setTemplate22ScheduleTransitionList(new ThermostatScheduleTransitionListParser().parse(parser));
                            break;
                        case "temp74":
                            response.setTemplate74ScheduleTransitionList(new ThermostatScheduleTransitionListParser().parse(parser));
                            break;
                        case "temp72":
                            response.setTemplate72ScheduleTransitionList(new ThermostatScheduleTransitionListParser().parse(parser));
                            break;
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
    protected void parseAttributes(GetThermostatSchedulesResponse response, XmlPullParser parser)
    {
        super.parseAttributes(response, parser);

        response.setValidThermostat(Boolean.parseBoolean(parser.getAttributeValue(null, "vt")));
        // "did" and "tm" are required integers and throw NumberFormatException when absent. "vt"
        // and "two" fall back to false.
        response.setDeviceId(Integer.parseInt(parser.getAttributeValue(null, "did")));
        response.setTemperatureMode(Integer.parseInt(parser.getAttributeValue(null, "tm")));
        response.setTwoDay(Boolean.parseBoolean(parser.getAttributeValue(null, "two")));
    }
}
