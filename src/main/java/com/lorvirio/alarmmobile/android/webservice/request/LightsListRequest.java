/*
 * Requests the customer's lights list with no extra post data, and parses the reply into a
 * GetLightsListResponse using LightsMainParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.LightsMainParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetLightsListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LightsListRequest extends BaseTokenRequest<GetLightsListResponse> {

    public LightsListRequest(int customerId) {
        super(customerId);
    }

    @Override
    protected GetLightsListResponse doParseXml(XmlPullParser xpp) throws XmlPullParserException, IOException {
        // A fresh LightsMainParser is built for each reply, so nothing is shared between parses.
        LightsMainParser parser = new LightsMainParser();
        return parser.parse(xpp);
    }

    @Override
    protected String getAction() {
        return "GetLightsList";
    }
}
