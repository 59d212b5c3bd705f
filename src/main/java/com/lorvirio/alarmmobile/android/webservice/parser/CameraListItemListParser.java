/*
 * Turns each "cli" element beneath the current element into a CameraListItem through a new
 * CameraListItemParser. ArrayListParser handles the walk and the stop at the end tag.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.CameraListItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CameraListItemListParser extends ArrayListParser<CameraListItem> {
    @Override
    protected CameraListItem doParseListElement(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        return new CameraListItemParser().parse(xmlPullParser);
    }

    @Override
    protected String getListElementName() {
        return "cli";
    }
}
