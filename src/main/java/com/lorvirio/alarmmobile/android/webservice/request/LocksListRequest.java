/*
 * Requests the customer's locks list with no extra post data, and parses the reply with
 * LocksListResponseParser into a GetLocksListResponse.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.LocksListResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetLocksListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LocksListRequest extends BaseTokenRequest<GetLocksListResponse> {

    public LocksListRequest(int customerId) {
        super(customerId);
    }

    @Override
    protected GetLocksListResponse doParseXml(XmlPullParser xpp) throws XmlPullParserException, IOException {
        // A new parser is created per reply, so no state is kept across calls.
        LocksListResponseParser parser = new LocksListResponseParser();
        return parser.parse(xpp);
    }

    @Override
    protected String getAction() {
        return "GetLocksList";
    }
}
