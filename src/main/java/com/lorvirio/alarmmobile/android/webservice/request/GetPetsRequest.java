/*
 * Requests the customer's pets from the GetPets action, posting whether the server should poll for
 * pets if needed, and parses the reply with PetsResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.PetsResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetPetsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetPetsRequest extends BaseTokenRequest<GetPetsResponse> {

    public GetPetsRequest(int customerId, boolean shouldPollForPetsIfNecessary)
    {
        super(customerId);

        // Boolean.toString sends the text "true" or "false".
        setPostData("ShouldPollForPetsIfNecessary", Boolean.toString(shouldPollForPetsIfNecessary));
    }

    @Override
    protected GetPetsResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        return new PetsResponseParser().parse(parser);
    }

    @Override
    protected String getAction() {
        return "GetPets";
    }
}
