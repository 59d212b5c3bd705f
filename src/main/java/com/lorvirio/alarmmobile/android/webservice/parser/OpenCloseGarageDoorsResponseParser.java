/*
 * Builds an OpenCloseGarageDoorsResponse from the attributes of the tag the parser is on. All of
 * the reading is delegated to BaseResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.OpenCloseGarageDoorsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OpenCloseGarageDoorsResponseParser extends BaseResponseParser<OpenCloseGarageDoorsResponse> {
    @Override
    protected OpenCloseGarageDoorsResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        OpenCloseGarageDoorsResponse response = new OpenCloseGarageDoorsResponse();

        // Only the current tag's attributes are read here, and child elements are not visited by
        // this method.
        parseAttributes(response, parser);

        return response;
    }

    /**
     * Adds no fields of its own, so every value set on the response comes from the base class.
     */
    @Override
    protected void parseAttributes(OpenCloseGarageDoorsResponse response, XmlPullParser parser) {
        super.parseAttributes(response, parser);
    }
}
