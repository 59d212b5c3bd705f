/*
 * Extends the token status reading with the saved-clip-found flag from "scf". That flag is false
 * when the attribute is absent or not "true".
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.BaseSavedClipResponse;

import org.xmlpull.v1.XmlPullParser;

public abstract class BaseSavedClipResponseParser <T extends BaseSavedClipResponse> extends BaseResponseParser<T>{
    @Override
    protected void parseAttributes(T response,
            XmlPullParser xmlPullParser) {
        super.parseAttributes(response, xmlPullParser);
        response.setSavedClipFound(Boolean.parseBoolean(xmlPullParser.getAttributeValue(null, "scf")));
    }
}
