/*
 * Builds one DeviceItem: the current element's attributes give the id, description, partition and
 * type, then a DeviceTypesListParser reads the nested type list.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.DeviceItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceItemParser extends BaseParser<DeviceItem> {
    @Override
    protected DeviceItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        DeviceItem device = new DeviceItem();

        parseAttributes(device, parser);

        // Attributes are read first, while the parser is still on the device's start tag; the list
        // parser then starts from that same position.
        device.setDeviceTypes((new DeviceTypesListParser()).parse(parser));

        return device;
    }

    protected void parseAttributes(DeviceItem device, XmlPullParser parser) {
        // Each integer attribute throws NumberFormatException if it is missing or not numeric.
        device.setDeviceId(Integer.parseInt(parser.getAttributeValue(null, "did")));
        device.setDeviceDescription(parser.getAttributeValue(null, "dd"));
        device.setDevicePartition(Integer.parseInt(parser.getAttributeValue(null, "dp")));
        device.setDeviceType(Integer.parseInt(parser.getAttributeValue(null, "dt")));
    }
}
