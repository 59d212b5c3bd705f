/*
 * Reads the integer token status "ts" that response parsers share. Subclasses call this first,
 * then read their own attributes.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;

import org.xmlpull.v1.XmlPullParser;

public abstract class BaseResponseParser<T extends BaseResponse> extends BaseParser<T> {
    protected void parseAttributes(T response, XmlPullParser xmlPullParser) {
        response.setTokenStatus(Integer.parseInt(xmlPullParser.getAttributeValue(null, "ts")));
    }
}
