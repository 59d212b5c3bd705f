/*
 * Builds one GeoFenceItem from the current element's attributes only: its identity, owner, center
 * coordinates and two radii in meters. Nothing nested is read.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GeoFenceItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GeoFenceItemParser extends BaseParser<GeoFenceItem>
{
    @Override
    protected GeoFenceItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        GeoFenceItem response = new GeoFenceItem();

        // Parse attributes for this element
        parseAttributes(response, parser);

        return response;
    }

    /**
     * This function retrieves attributes for this item.
     */
    protected void parseAttributes(GeoFenceItem response, XmlPullParser parser)
    {
        // Every numeric attribute here is required. An absent value reaches Long.parseLong,
        // Integer.parseInt or Double.parseDouble as null and throws, so one missing field fails
        // the whole item.
        response.setFenceId(Long.parseLong(parser.getAttributeValue(null, "fi")));
        // The name is stored as given and is null when the attribute is absent.
        response.setFenceName(parser.getAttributeValue(null, "fn"));
        response.setCustomerId(Integer.parseInt(parser.getAttributeValue(null, "ci")));
        response.setCenterLatitude(Double.parseDouble(parser.getAttributeValue(null, "clat")));
        response.setCenterLongitude(Double.parseDouble(parser.getAttributeValue(null, "clong")));
        response.setInsideRadiusMeters(Integer.parseInt(parser.getAttributeValue(null, "ir")));
        response.setOutsideRadiusMeters(Integer.parseInt(parser.getAttributeValue(null, "or")));
    }
}
