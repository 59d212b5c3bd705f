/*
 * Tells ArrayListParser to collect p elements, with each one parsed into a PermissionItem.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.PermissionItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PermissionItemListParser extends ArrayListParser<PermissionItem> {
    @Override
    protected PermissionItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // A new PermissionItemParser is created for every element, so no state carries over
        // between list items.
        return new PermissionItemParser().parse(parser);
    }

    @Override
    protected String getListElementName() {
        return "p";
    }
}
