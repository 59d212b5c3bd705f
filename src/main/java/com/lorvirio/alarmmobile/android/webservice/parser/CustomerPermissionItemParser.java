/*
 * Parses one customer permission element. It starts on the "cp" start tag, reads the customer id,
 * unit description and time zone from its attributes, and delegates the nested "pl" element to
 * PermissionItemListParser. The loop walks tags until the end tag at the starting depth.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.CustomerPermissionItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CustomerPermissionItemParser
        extends BaseParser<CustomerPermissionItem> {

    @Override
    protected CustomerPermissionItem doParse(XmlPullParser xmlPullParser)
            throws XmlPullParserException, IOException {
        CustomerPermissionItem response = new CustomerPermissionItem();

        // Depth of the "cp" start tag. Only its matching end tag stops the loop.
        int startingDepth = xmlPullParser.getDepth();

        while (true) {
            int event = xmlPullParser.getEventType();
            if (event == XmlPullParser.START_TAG) {
                String name = xmlPullParser.getName();
                if (name.equals("cp")) {
                    parseAttributes(response, xmlPullParser);
                } else if (name.equals("pl")) {
                    // The permission list parser returns on the "pl" end tag, which is deeper than
                    // startingDepth, so the walk continues.
                    response.setPermissions(new PermissionItemListParser()
                            .parse(xmlPullParser));
                }
            } else if (event == XmlPullParser.END_TAG) {
                if (xmlPullParser.getDepth() == startingDepth) {
                    return response;
                }
            }

            xmlPullParser.nextTag();
        }
    }

    protected void parseAttributes(CustomerPermissionItem response,
            XmlPullParser xmlPullParser) {
        // A missing or non-numeric "cid" throws NumberFormatException. "ud" and "zitz" are stored
        // as raw strings or null.
        response.setCustomerId(Integer.parseInt(xmlPullParser.getAttributeValue(
                null, "cid")));
        response.setUnitDescription(xmlPullParser.getAttributeValue(null, "ud"));
        response.setZoneInfoTimeZone(xmlPullParser.getAttributeValue(null,
                "zitz"));
    }
}
