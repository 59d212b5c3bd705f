/*
 * Fetches the thermostat list with a flag asking for a forced update, and parses the reply with
 * GetThermostatsListResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.GetThermostatsListResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatsListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThermostatsListRequest extends BaseTokenRequest<GetThermostatsListResponse> {

    public ThermostatsListRequest(int pCustomerId, boolean pForceUpdate) {
        super(pCustomerId);

        setPostData("ForceUpdateCommand", Boolean.toString(pForceUpdate));
    }

    @Override
    protected GetThermostatsListResponse doParseXml(XmlPullParser pResponseParser) throws XmlPullParserException, IOException {
        return new GetThermostatsListResponseParser().parse(pResponseParser);
    }

    @Override
    protected String getAction() {
        // The action string differs from the class name; the suffix "New" is part of the name the
        // request uses and must be kept.
        return "GetThermostatsListNew";
    }
}
