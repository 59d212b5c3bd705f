/*
 * Collects DataPoint objects: ArrayListParser picks out elements named value and hands each to a
 * new DataPointParser, which reads that element's coordinates from its attributes.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.DataPoint;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataPointListParser extends ArrayListParser<DataPoint> {

    @Override
    protected DataPoint doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        return new DataPointParser().parse(parser);
    }

    @Override
    protected String getListElementName() {
        return "value";
    }
}
