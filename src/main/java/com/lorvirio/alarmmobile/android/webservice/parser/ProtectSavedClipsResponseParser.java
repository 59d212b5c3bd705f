/*
 * Turns the current response tag into a ProtectSavedClipsResponse by reading only its attributes,
 * without moving the parser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.ProtectSavedClipsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProtectSavedClipsResponseParser extends BaseResponseParser<ProtectSavedClipsResponse> {
    @Override
    protected ProtectSavedClipsResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        ProtectSavedClipsResponse response = new ProtectSavedClipsResponse();
        parseAttributes(response, parser);
        return response;
    }

    @Override
    protected void parseAttributes(ProtectSavedClipsResponse savedClip, XmlPullParser parser) {
        super.parseAttributes(savedClip, parser);
        // Boolean.parseBoolean gives true only for "true" in any case, so a missing scf, "1" or
        // "yes" all set false.
        savedClip.setSavedClipsFound(Boolean.parseBoolean(parser.getAttributeValue(null, "scf")));
    }
}
