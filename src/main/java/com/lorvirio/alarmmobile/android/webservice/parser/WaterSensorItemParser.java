/*
 * Turns the attributes of the current start tag into one WaterSensorItem: an integer id, a name
 * and an integer status. doParse only reads attributes and does not move the parser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.WaterSensorItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WaterSensorItemParser extends BaseParser<WaterSensorItem>
{
    @Override
    protected WaterSensorItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        final WaterSensorItem response = new WaterSensorItem();
        parseAttributes(response, parser);
        return response;
    }

    protected void parseAttributes(final WaterSensorItem response, final XmlPullParser parser)
    {
        // A missing wid or ws attribute yields null, on which Integer.parseInt throws
        // NumberFormatException. A missing wn simply stores null as the name.
        response.setWaterId(Integer.parseInt(parser.getAttributeValue(null, "wid")));
        response.setWaterName(parser.getAttributeValue(null, "wn"));
        response.setWaterStatus(Integer.parseInt(parser.getAttributeValue(null, "ws")));
    }
}
