/*
 * Asks the server to locate a set of pets for a customer, and parses the reply with
 * LocatePetsResponseParser. The pet ids are fixed when the request is built.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.parser.LocatePetsResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.LocatePetsResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LocatePetsRequest extends BaseTokenRequest<LocatePetsResponse> {
    public LocatePetsRequest(int customerId, ArrayList<Integer> petIds) {
        super(customerId);
        // All pet ids travel in one PetIds value made by StringUtils.buildIntegerList; how a null
        // or empty list is written depends on that helper.
        setPostData("PetIds", StringUtils.buildIntegerList(petIds));
    }

    @Override
    protected LocatePetsResponse doParseXml(XmlPullParser xpp)
        throws XmlPullParserException, IOException {
        LocatePetsResponseParser parser = new LocatePetsResponseParser();
        return parser.parse(xpp);
    }

    @Override
    protected String getAction() {
        return "LocatePets";
    }
}
