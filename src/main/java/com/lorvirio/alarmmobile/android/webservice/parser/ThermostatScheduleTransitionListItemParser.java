/*
 * Fills one thermostat schedule transition from the attributes of the current element: day of
 * week, end time, set point value and type, remote sensor ids and combo logic, read in one pass
 * without moving the parser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.ThermostatScheduleTransitionItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThermostatScheduleTransitionListItemParser extends BaseParser<ThermostatScheduleTransitionItem> {

    @Override
    protected ThermostatScheduleTransitionItem doParse(final XmlPullParser parser) throws XmlPullParserException, IOException {
        ThermostatScheduleTransitionItem response = new ThermostatScheduleTransitionItem();
        parseAttributes(response, parser);
        return response;
    }

    protected void parseAttributes(final ThermostatScheduleTransitionItem response, final XmlPullParser parser) {
        // Five of the six values are required integers; a missing one makes Integer.parseInt throw
        // NumberFormatException.
        response.setDayOfWeek(Integer.parseInt(parser.getAttributeValue(null, "dow")));
        response.setEndTime(Integer.parseInt(parser.getAttributeValue(null, "et")));
        response.setSetpointConverted(Integer.parseInt(parser.getAttributeValue(null, "spc")));
        response.setSetpointType(Integer.parseInt(parser.getAttributeValue(null, "spt")));
        // String.valueOf turns a missing rtsids into the four-letter text "null" rather than a
        // null reference, so the item always holds a string here.
        response.setRemoteTemperatureSensorIds(String.valueOf(parser.getAttributeValue(null, "rtsids")));
        response.setComboLogic(Integer.parseInt(parser.getAttributeValue(null, "cl")));
    }
}
