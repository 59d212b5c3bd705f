/*
 * Supplies a list parser with "gfi" as its element name and a fresh GeoFenceItemParser for each
 * element, which builds one GeoFenceItem from attributes.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GeoFenceItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GeoFenceItemListParser extends ArrayListParser<GeoFenceItem>
{
    @Override
    protected GeoFenceItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new GeoFenceItemParser().parse(parser);
    }

    @Override
    protected String getListElementName()
    {
        return "gfi";
    }
}
