/*
 * Produces a ReviewAppResponse from the current tag's attributes alone and leaves the parser
 * position unchanged.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.ReviewAppResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RateAppParser extends BaseResponseParser<ReviewAppResponse> {
    @Override
    protected ReviewAppResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        ReviewAppResponse postRefreshResponse = new ReviewAppResponse();
        parseAttributes(postRefreshResponse, parser);
        return postRefreshResponse;
    }

    @Override
    protected void parseAttributes(ReviewAppResponse response, XmlPullParser parser) {
        // Only the attributes handled by BaseResponseParser are read; this override adds none of
        // its own.
        super.parseAttributes(response, parser);
    }
}
