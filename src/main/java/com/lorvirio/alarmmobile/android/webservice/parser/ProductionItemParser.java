/*
 * Builds a ProductionItem from the element the parser is positioned on by walking forward one tag
 * at a time until that element's own end tag. A dataPoints child is handed to DataPointListParser.
 * The value attribute of a startLabel, midLabel or endLabel child becomes the matching label, and
 * other tags are passed over.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.ProductionItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProductionItemParser extends BaseParser<ProductionItem> {
    @Override
    protected ProductionItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        ProductionItem response = new ProductionItem();

        // Depth is recorded while on the opening tag. A start tag and its end tag share a depth,
        // so only this element's end tag stops the loop, not the end tags of deeper children.
        int startingDepth = parser.getDepth();
        while (true) {
            int eventType = parser.getEventType();

            if (eventType == XmlPullParser.END_TAG) {
                // Check to see if we've moved to or beyond the parent tag (this tag),
                // if so, we're done, return it.
                if (parser.getDepth() == startingDepth) {
                    return response;
                }
            } else if (eventType == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                    case "dataPoints":
                        // Pull out the list of data points.
                        response.setDataPoints(new DataPointListParser().parse(parser));
                        break;

                    case "startLabel":
                        response.setStartLabel(parser.getAttributeValue(null, "value"));
                        break;

                    case "midLabel":
                        response.setMidLabel(parser.getAttributeValue(null, "value"));
                        break;

                    case "endLabel":
                        response.setEndLabel(parser.getAttributeValue(null, "value"));
                        break;
                }
            }

            // nextTag skips whitespace but throws XmlPullParserException if it meets text content
            // between tags.
            parser.nextTag();
        }
    }
}
