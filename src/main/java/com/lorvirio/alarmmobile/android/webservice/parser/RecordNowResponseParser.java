/*
 * Builds a RecordNowResponse from the attributes of the current tag without advancing the parser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.RecordNowResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecordNowResponseParser extends BaseCameraResponseParser<RecordNowResponse> {
    @Override
    protected RecordNowResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        RecordNowResponse response = new RecordNowResponse();
        parseAttributes(response, parser);
        return response;
    }

    @Override
    protected void parseAttributes(RecordNowResponse response, XmlPullParser parser) {
        // Adds nothing beyond BaseCameraResponseParser, so the fields set are the ones the base
        // class reads.
        super.parseAttributes(response, parser);
    }
}
