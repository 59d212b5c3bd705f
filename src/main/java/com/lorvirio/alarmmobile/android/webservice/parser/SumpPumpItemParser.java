/*
 * Fills one sump pump item from the attributes of the current element, reading its id, name, water
 * status, alert status and associated water sensor device id in a single pass without moving the
 * parser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SumpPumpItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SumpPumpItemParser extends BaseParser<SumpPumpItem> {
    @Override
    protected SumpPumpItem doParse(final XmlPullParser parser) throws XmlPullParserException, IOException {
        SumpPumpItem response = new SumpPumpItem();
        parseAttributes(response, parser);
        return response;
    }

    protected void parseAttributes(final SumpPumpItem response, final XmlPullParser parser) {
        // Four of the five attributes are parsed as required integers; if any is missing or not
        // numeric, Integer.parseInt throws NumberFormatException and no item is produced.
        response.setWaterId(Integer.parseInt(parser.getAttributeValue(null, "wid")));
        response.setWaterName(parser.getAttributeValue(null, "wn"));
        response.setWaterStatus(Integer.parseInt(parser.getAttributeValue(null, "ws")));
        response.setAlertStatus(Integer.parseInt(parser.getAttributeValue(null, "as")));
        response.setAssociatedWaterSensorDeviceId(Integer.parseInt(parser.getAttributeValue(null, "awsdid")));
    }
}
