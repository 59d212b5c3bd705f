/*
 * Fetches one pet's picture through the GetPetImage action by posting the pet id. It merges the
 * parsed found flag, tracker flag and token status with the raw bytes kept by the base class, and
 * it never caches.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.PetImageResponseWithoutFrameParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetPetImageResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetPetImageResponseWithoutImage;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Everything except the image bytes is parsed using the
 * parser. The raw image bytes are then set on the response.
 */
public class GetPetImageRequest extends BaseRawBytesRequest<GetPetImageResponse> {

    public GetPetImageRequest(int customerId, int petId)
    {
        super(customerId);

        setPostData("PetId", Integer.toString(petId));
    }

    @Override
    protected GetPetImageResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        // This parser skips the image, so the response holds a picture only if getRawBytes() is
        // already filled when doParseXml runs.
        GetPetImageResponseWithoutImage parsedResponse = new PetImageResponseWithoutFrameParser().parse(parser);

        GetPetImageResponse petImageResponse = new GetPetImageResponse();
        petImageResponse.setPetImage(getRawBytes());
        petImageResponse.setPetFound(parsedResponse.getPetFound());
        petImageResponse.setPetHasTracker(parsedResponse.getPetHasTracker());
        petImageResponse.setTokenStatus(parsedResponse.getTokenStatus());

        return petImageResponse;
    }

    @Override
    protected void cacheRequest(byte[] bytes) {
        // Don't cache.
    }

    @Override
    protected String getAction() {
        return "GetPetImage";
    }
}
