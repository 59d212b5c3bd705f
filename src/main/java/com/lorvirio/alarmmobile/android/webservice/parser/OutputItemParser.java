/*
 * Fills an OutputItem from an element whose kw and avg children each hold a number in a value
 * attribute. Tags are walked until the end tag at the starting depth closes the element.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.OutputItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OutputItemParser extends BaseParser<OutputItem> {
    @Override
    protected OutputItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        OutputItem response = new OutputItem();

        // The starting element's own end tag has this depth, while the end tags of kw and avg are
        // deeper and so do not stop the loop.
        int startingDepth = parser.getDepth();
        while (true) {
            int event = parser.getEventType();

            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();

                // If kw or avg appears more than once, the later value overwrites the earlier one.
                if (name.equals("kw")) {
                    // Double.parseDouble throws NullPointerException when value is missing and
                    // NumberFormatException for text that is not a number. For example,
                    // value="1.5" sets 1.5.
                    response.setKw(Double.parseDouble(parser.getAttributeValue(null, "value")));
                } else if (name.equals("avg")) {
                    response.setAvg(Double.parseDouble(parser.getAttributeValue(null, "value")));
                }

            } else if (event == XmlPullParser.END_TAG) {
                if (parser.getDepth() == startingDepth) {
                    break;
                }
            }

            parser.nextTag();
        }

        return response;
    }
}
