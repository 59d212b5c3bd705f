/*
 * Fills one fence item from the attributes of the current element: its id, name, center
 * coordinates and radius in meters, all read from the same tag without moving the parser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.TaggFenceItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TaggFenceItemParser extends BaseParser<TaggFenceItem> {

    @Override
    protected TaggFenceItem doParse(final XmlPullParser parser) throws XmlPullParserException, IOException {
        TaggFenceItem response = new TaggFenceItem();
        parseAttributes(response, parser);
        return response;
    }

    protected void parseAttributes(final TaggFenceItem response, final XmlPullParser parser) {
        // The id is parsed as a long; a missing fid makes Long.parseLong throw
        // NumberFormatException.
        response.setFenceId(Long.parseLong(parser.getAttributeValue(null, "fid")));
        response.setFenceName(parser.getAttributeValue(null, "fn"));
        // A missing clat or clon makes Double.parseDouble throw NullPointerException, so both
        // coordinates are required; "47.6" becomes 47.6.
        response.setCenterLatitude(Double.parseDouble(parser.getAttributeValue(null, "clat")));
        response.setCenterLongitude(Double.parseDouble(parser.getAttributeValue(null, "clon")));
        response.setRadiusMeters(Integer.parseInt(parser.getAttributeValue(null, "rm")));
    }
}
