/*
 * Adds the camera request status, parsed from "crs", on top of the token status that
 * BaseResponseParser reads. A missing or non-numeric value throws NumberFormatException.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.BaseCameraResponse;

import org.xmlpull.v1.XmlPullParser;

public abstract class BaseCameraResponseParser <T extends BaseCameraResponse> extends BaseResponseParser<T> {
    protected void parseAttributes(T response, XmlPullParser xmlPullParser) {
        super.parseAttributes(response, xmlPullParser);
        response.setCameraRequestStatus(Integer.parseInt(xmlPullParser.getAttributeValue(null, "crs")));
    }
}
