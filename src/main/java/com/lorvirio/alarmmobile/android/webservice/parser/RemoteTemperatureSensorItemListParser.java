/*
 * Collects RemoteTemperatureSensorItem entries from rts elements for ArrayListParser, building
 * each one with a new RemoteTemperatureSensorItemParser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.RemoteTemperatureSensorItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RemoteTemperatureSensorItemListParser extends ArrayListParser<RemoteTemperatureSensorItem> {
    @Override
    protected RemoteTemperatureSensorItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The item parser only reads attributes, so the cursor is still on the rts start tag when
        // this returns.
        return new RemoteTemperatureSensorItemParser().parse(parser);
    }

    @Override
    protected String getListElementName() {
        return "rts";
    }
}
