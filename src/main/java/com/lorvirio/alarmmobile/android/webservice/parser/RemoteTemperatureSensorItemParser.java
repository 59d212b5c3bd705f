/*
 * Fills a RemoteTemperatureSensorItem from the attributes of the current tag. Child elements are
 * not read and the parser is not advanced.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.RemoteTemperatureSensorItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RemoteTemperatureSensorItemParser extends BaseParser<RemoteTemperatureSensorItem> {
    @Override
    protected RemoteTemperatureSensorItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        RemoteTemperatureSensorItem response = new RemoteTemperatureSensorItem();
        parseAttributes(response, parser);
        return response;
    }

    protected void parseAttributes(RemoteTemperatureSensorItem response, XmlPullParser parser) {
        // did and pdid are required, because Integer.parseInt throws NumberFormatException if
        // either is missing. Double.parseDouble does the same for temp, which accepts values such
        // as "21.5".
        response.setDeviceId(Integer.parseInt(parser.getAttributeValue(null, "did")));
        response.setDescription(parser.getAttributeValue(null, "desc"));
        response.setIsPaired(Boolean.parseBoolean(parser.getAttributeValue(null, "paired")));
        response.setPairedDeviceId(Integer.parseInt(parser.getAttributeValue(null, "pdid")));
        response.setIsInMalfunction(Boolean.parseBoolean(parser.getAttributeValue(null, "mal")));
        response.setCurrentTempConverted(Double.parseDouble(parser.getAttributeValue(null, "temp")));
        // hrv is read through the inherited four-argument getAttributeValue helper with true as
        // its last argument, instead of directly from the parser like the other attributes.
        response.setHasRealValue(Boolean.parseBoolean(getAttributeValue(parser, null, "hrv", true)));
    }
}
