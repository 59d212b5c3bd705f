/*
 * Counterpart of StartTrackingPetRequest: sends the same PetId key but under the action
 * "StopPetTracking", and parses the reply with StopTrackingPetResponseParser. Because the key name
 * matches, the pet id used to start tracking can be passed here unchanged.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.StopTrackingPetResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.StopTrackingPetResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StopTrackingPetRequest extends BaseTokenRequest<StopTrackingPetResponse> {

    public StopTrackingPetRequest(int pCustomerId, int pPetId) {
        super(pCustomerId);

        setPostData("PetId", Integer.toString(pPetId));
    }

    @Override
    protected StopTrackingPetResponse doParseXml(XmlPullParser pResponseParser) throws XmlPullParserException, IOException {
        return new StopTrackingPetResponseParser().parse(pResponseParser);
    }

    @Override
    protected String getAction() {
        return "StopPetTracking";
    }
}
