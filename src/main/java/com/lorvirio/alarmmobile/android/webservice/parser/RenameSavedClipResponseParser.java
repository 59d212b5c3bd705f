/*
 * Creates a RenameSavedClipResponse from the current tag's attributes using the shared saved-clip
 * attribute handling, without moving the parser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.RenameSavedClipResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RenameSavedClipResponseParser extends BaseSavedClipResponseParser<RenameSavedClipResponse> {
    @Override
    protected RenameSavedClipResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        RenameSavedClipResponse response = new RenameSavedClipResponse();
        parseAttributes(response, parser);
        return response;
    }

    @Override
    protected void parseAttributes(RenameSavedClipResponse response, XmlPullParser parser) {
        // No rename-specific attributes are read; whatever BaseSavedClipResponseParser reads is
        // all that is set.
        super.parseAttributes(response, parser);
    }
}
