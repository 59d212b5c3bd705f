/*
 * Requests every fence for the customer from the GetAllFencesForCustomer action, passing only the
 * customer id to BaseTokenRequest, and turns the XML reply into a GetAllFencesForCustomerResponse
 * through GetAllFencesForCustomerResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.GetAllFencesForCustomerResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetAllFencesForCustomerResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetAllFencesForCustomerRequest extends BaseTokenRequest<GetAllFencesForCustomerResponse>
{
    public GetAllFencesForCustomerRequest(int customerId)
    {
        super(customerId);
    }

    @Override
    protected String getAction()
    {
        return "GetAllFencesForCustomer";
    }

    @Override
    protected GetAllFencesForCustomerResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // A fresh parser per reply means no parser state is shared between requests.
        return new GetAllFencesForCustomerResponseParser().parse(parser);
    }
}
