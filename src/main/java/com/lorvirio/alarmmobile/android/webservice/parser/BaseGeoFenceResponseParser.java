/*
 * Reads the integer result status "rs" for geofence responses. Because this extends BaseParser
 * directly, no token status is read.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.BaseGeoFenceResponse;

import org.xmlpull.v1.XmlPullParser;

public abstract class BaseGeoFenceResponseParser <T extends BaseGeoFenceResponse> extends BaseParser<T>{
    protected void parseAttributes(T response, XmlPullParser xmlPullParser){
        response.setResultStatus(Integer.parseInt(xmlPullParser.getAttributeValue(null, "rs")));

    }
}
