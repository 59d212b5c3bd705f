/*
 * Builds a CenterCameraResponse from the current start tag's attributes, which are the token
 * status and camera request status. The parser is left where it is.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.CenterCameraResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CenterCameraResponseParser extends BaseCameraResponseParser<CenterCameraResponse> {
    @Override
    protected CenterCameraResponse doParse(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {

        CenterCameraResponse response = new CenterCameraResponse();
        parseAttributes(response, xmlPullParser);
        return response;
    }

    /**
     * Only the inherited "ts" and "crs" attributes are read.
     */
    @Override
    protected void parseAttributes(CenterCameraResponse response, XmlPullParser xmlPullParser){
        super.parseAttributes(response, xmlPullParser);
    }
}
