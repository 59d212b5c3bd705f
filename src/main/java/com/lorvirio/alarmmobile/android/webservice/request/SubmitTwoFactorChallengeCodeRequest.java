/*
 * Submits a two-factor challenge code for the SubmitTwoFactorChallengeCode action and parses the
 * answer with SubmitTwoFactorChallengeCodeResponseParser. Besides the code it sends whether to
 * authorize the device and a description to store for it.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.SubmitTwoFactorChallengeCodeResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.SubmitTwoFactorChallengeCodeResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SubmitTwoFactorChallengeCodeRequest extends BaseTokenRequest<SubmitTwoFactorChallengeCodeResponse> {

    public SubmitTwoFactorChallengeCodeRequest(int pCustomerId, String pChallengeCode, String pPhoneNumber,
            boolean pShouldAuthorizeDevice, String pDeviceDescription) {
        super(pCustomerId);

        setPostData("ChallengeCode", pChallengeCode);
        // The parameter is named as a phone number but the value is posted under the key
        // TwoFactorId, so the server sees it only by that name.
        setPostData("TwoFactorId", pPhoneNumber);
        setPostData("ShouldAuthorizeDevice", Boolean.toString(pShouldAuthorizeDevice));
        setPostData("DeviceName", pDeviceDescription);
    }

    @Override
    protected SubmitTwoFactorChallengeCodeResponse doParseXml(XmlPullParser pResponseParser) throws XmlPullParserException,
            IOException {
        return new SubmitTwoFactorChallengeCodeResponseParser().parse(pResponseParser);
    }

    @Override
    protected String getAction() {
        return "SubmitTwoFactorChallengeCode";
    }
}
