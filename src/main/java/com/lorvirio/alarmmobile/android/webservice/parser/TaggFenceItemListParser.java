/*
 * Supplies the two hooks of the inherited list parsing for fence items: each list element is
 * parsed by a fresh TaggFenceItemParser, and fence is reported as the list element name.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.TaggFenceItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TaggFenceItemListParser extends ArrayListParser<TaggFenceItem> {
    @Override
    protected TaggFenceItem doParseListElement(final XmlPullParser parser) throws XmlPullParserException, IOException {
        return new TaggFenceItemParser().parse(parser);
    }

    @Override
    protected String getListElementName() {
        return "fence";
    }
}
