/*
 * Starts phone tracking under the action "StartTrackingPhone", sending the given name as
 * DeviceName and parsing the reply with StartTrackingPhoneResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.StartTrackingPhoneResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.StartTrackingPhoneResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StartTrackingPhoneRequest extends BaseTokenRequest<StartTrackingPhoneResponse> {

    public StartTrackingPhoneRequest(int pCustomerId, String pPhoneName) {
        super(pCustomerId);

        // The name is passed through untouched; no trimming or empty check happens here, so
        // whatever string the caller gives is what is stored.
        setPostData("DeviceName", pPhoneName);

    }

    @Override
    protected StartTrackingPhoneResponse doParseXml(XmlPullParser pResponseParser) throws XmlPullParserException, IOException {
        return new StartTrackingPhoneResponseParser().parse(pResponseParser);
    }

    @Override
    protected String getAction() {
        return "StartTrackingPhone";
    }

}
