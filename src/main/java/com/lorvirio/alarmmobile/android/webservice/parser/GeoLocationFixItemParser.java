/*
 * Reads one location fix from the current element's attributes: its coordinates, two timestamps
 * kept as raw strings, and a fix radius. No child elements are read.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GeoLocationFixItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GeoLocationFixItemParser extends BaseParser<GeoLocationFixItem>
{
    @Override
    protected GeoLocationFixItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        GeoLocationFixItem response = new GeoLocationFixItem();

        // Parse attributes for this element
        parseAttributes(response, parser);

        return response;
    }

    /**
     * This function retrieves attributes for this item.
     */
    protected void parseAttributes(GeoLocationFixItem response, XmlPullParser parser)
    {
        // "lat", "lon" and "fr" must be present, because Double.parseDouble throws
        // NullPointerException on a null attribute value.
        response.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "lat")));
        response.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lon")));
        // Timestamps are stored unparsed, so their format is left to whoever reads the item.
        // Absent timestamps become null.
        response.setLocationUpdatedDateTimeUtc(parser.getAttributeValue(null, "ludtu"));
        response.setFixDateTimeUtc(parser.getAttributeValue(null, "fdtu"));
        response.setFixRadius(Double.parseDouble(parser.getAttributeValue(null, "fr")));
    }
}
