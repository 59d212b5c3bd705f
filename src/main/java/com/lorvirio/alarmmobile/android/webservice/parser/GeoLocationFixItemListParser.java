/*
 * Supplies a list parser with "gfi" as its element name, the same name the geofence list uses, and
 * a fresh GeoLocationFixItemParser for each element.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GeoLocationFixItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GeoLocationFixItemListParser extends ArrayListParser<GeoLocationFixItem>
{
    @Override
    protected GeoLocationFixItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new GeoLocationFixItemParser().parse(parser);
    }

    @Override
    protected String getListElementName()
    {
        return "gfi";
    }
}
