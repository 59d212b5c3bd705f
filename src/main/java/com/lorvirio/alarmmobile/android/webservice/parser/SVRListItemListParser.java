/*
 * Gives ArrayListParser the entry tag sli and builds each SVRListItem with SVRListItemParser,
 * which reads attributes when it meets that same sli tag.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SVRListItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SVRListItemListParser extends ArrayListParser<SVRListItem> {
    @Override
    protected SVRListItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        return new SVRListItemParser().parse(parser);
    }

    @Override
    protected String getListElementName() {
        return "sli";
    }
}
