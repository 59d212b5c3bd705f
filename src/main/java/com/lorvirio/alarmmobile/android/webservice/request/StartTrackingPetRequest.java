/*
 * Starts tracking for one pet: the constructor sends the pet id as its only key of its own, the
 * action is "StartPetTracking", and the reply is parsed by StartTrackingPetResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.StartTrackingPetResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.StartTrackingPetResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StartTrackingPetRequest extends BaseTokenRequest<StartTrackingPetResponse> {

    public StartTrackingPetRequest(int pCustomerId, int pPetId) {
        super(pCustomerId);

        // Integer.toString gives plain decimal digits, e.g. 42 becomes "42", with no locale
        // grouping.
        setPostData("PetId", Integer.toString(pPetId));

    }

    @Override
    protected StartTrackingPetResponse doParseXml(XmlPullParser pResponseParser) throws XmlPullParserException,
            IOException {
        return new StartTrackingPetResponseParser().parse(pResponseParser);
    }

    @Override
    protected String getAction() {
        return "StartPetTracking";
    }

}
