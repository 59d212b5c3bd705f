/*
 * Requests the GetDashboard action for a customer, posting only the fields that the base classes
 * add, and parses the gzipped XML reply with DashboardResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.DashboardResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DashboardRequest extends BaseTokenRequest<GetDashboardResponse> {

    public DashboardRequest(final int customerId) {
        super(customerId);
    }

    @Override
    protected GetDashboardResponse doParseXml(final XmlPullParser parser) throws XmlPullParserException, IOException {
        final DashboardResponseParser parserClass = new DashboardResponseParser();
        return parserClass.parse(parser);
    }

    /**
     * BaseActionRequest's constructor calls getAction, so it must return a constant that needs no
     * instance field.
     */
    @Override
    protected String getAction() {
        return "GetDashboard";
    }
}
