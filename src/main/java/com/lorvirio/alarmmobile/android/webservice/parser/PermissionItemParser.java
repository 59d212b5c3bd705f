/*
 * Builds a PermissionItem from two integer attributes, pid and pvid, on the current tag.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.PermissionItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PermissionItemParser extends BaseParser<PermissionItem> {
    @Override
    protected PermissionItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        PermissionItem response = new PermissionItem();

        // Only attributes are read, so any children of the tag are ignored.
        parseAttributes(response, parser);

        return response;
    }

    protected void parseAttributes(PermissionItem response, XmlPullParser parser) {
        // Integer.parseInt throws NumberFormatException when the attribute is missing or is not a
        // whole number. For example, pid="7" gives 7, but pid="7.0" fails.
        response.setPermissionId(Integer.parseInt(parser.getAttributeValue(null, "pid")));
        response.setPermissionValueId(Integer.parseInt(parser.getAttributeValue(null, "pvid")));
    }
}
