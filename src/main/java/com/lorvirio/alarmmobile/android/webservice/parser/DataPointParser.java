/*
 * Turns one element into a DataPoint whose x and y come from its xValue and yValue attributes;
 * doParse only reads attributes and does not move the parser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.DataPoint;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataPointParser extends BaseParser<DataPoint> {

    @Override
    protected DataPoint doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        DataPoint returnObject = new DataPoint();

        parseAttributes(returnObject, parser);


        return returnObject;
    }

    protected void parseAttributes(DataPoint returnObject, XmlPullParser parser) {

        // Double.parseDouble throws NullPointerException if the attribute is missing and
        // NumberFormatException on text that is not a number.
        returnObject.setXValue(Double.parseDouble(parser.getAttributeValue(null, "xValue")));
        returnObject.setYValue(Double.parseDouble(parser.getAttributeValue(null, "yValue")));
    }

}
