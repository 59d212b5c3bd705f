/*
 * Collects each "cp" element beneath the current element into CustomerPermissionItem objects. A
 * new CustomerPermissionItemParser reads each element, and ArrayListParser detects the end.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.CustomerPermissionItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CustomerPermissionItemListParser extends ArrayListParser<CustomerPermissionItem> {

    @Override
    protected CustomerPermissionItem doParseListElement(XmlPullParser xmlPullParser)
			throws XmlPullParserException, IOException {
        return new CustomerPermissionItemParser().parse(xmlPullParser);
    }

    @Override
    protected String getListElementName() {
        return "cp";
    }

}
