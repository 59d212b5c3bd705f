/*
 * Gathers each "asi" element under the current element into a list of ArmingStateItem. A new
 * ArmingStateItemParser handles each element, and ArrayListParser does the traversal and
 * termination.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.ArmingStateItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ArmingStateItemListParser extends ArrayListParser<ArmingStateItem> {

    @Override
    protected ArmingStateItem doParseListElement(XmlPullParser xmlPullParser)
            throws XmlPullParserException, IOException {
        return new ArmingStateItemParser().parse(xmlPullParser);
    }

    @Override
    protected String getListElementName() {
        return "asi";
    }

}
