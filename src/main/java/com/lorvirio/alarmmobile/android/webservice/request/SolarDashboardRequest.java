/*
 * Requests the solar dashboard under the action name "SOLAR" and turns the reply into a
 * GetSolarDashboardResponse via GetSolarDashboardResponseParser. It adds no post data of its own;
 * only the customer id is passed on to the base class.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.GetSolarDashboardResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetSolarDashboardResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SolarDashboardRequest extends BaseTokenRequest<GetSolarDashboardResponse> {
    public SolarDashboardRequest(int pCustomerId) {
        super(pCustomerId);
    }

    @Override
    protected GetSolarDashboardResponse doParseXml(XmlPullParser pResponseParser) throws XmlPullParserException, IOException {
        return new GetSolarDashboardResponseParser().parse(pResponseParser);
    }

    @Override
    protected String getAction() {
        return "SOLAR";
    }
}
