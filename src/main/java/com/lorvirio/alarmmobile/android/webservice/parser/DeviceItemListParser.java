/*
 * Collects DeviceItem objects: ArrayListParser selects elements named dev and hands each to a new
 * DeviceItemParser, which reads its attributes and its nested type list.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.DeviceItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceItemListParser extends ArrayListParser<DeviceItem> {
    @Override
    protected DeviceItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        return new DeviceItemParser().parse(parser);
    }

    @Override
    protected String getListElementName() {
        return "dev";
    }
}
