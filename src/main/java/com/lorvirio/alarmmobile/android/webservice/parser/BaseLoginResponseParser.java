/*
 * Reads the shared login attributes from the current start tag. These are the session token, the
 * login result, the client version status, the new-version download link, the challenge-code flag
 * and the two-factor instructions text.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.BaseLoginResponse;

import org.xmlpull.v1.XmlPullParser;

public abstract class BaseLoginResponseParser<T extends BaseLoginResponse>
        extends BaseParser<T> {

    protected void parseAttributes(T response, XmlPullParser xmlPullParser) {

        response.setSessionToken(xmlPullParser.getAttributeValue(null, "st"));
        // "lr" and "cvs" must be present and numeric, or Integer.parseInt throws. The string
        // attributes just become null when absent.
        response.setLoginResult(Integer.parseInt(xmlPullParser.getAttributeValue(null, "lr")));
        response.setClientVersionStatus(Integer.parseInt(xmlPullParser.getAttributeValue(null, "cvs")));
        response.setNewVersionDownloadUrl(xmlPullParser.getAttributeValue(null, "nvdu"));
        response.setChallengeCodeRequired(Boolean.parseBoolean(xmlPullParser.getAttributeValue(null, "ccr")));
        response.setTfaInstructionsText(xmlPullParser.getAttributeValue(null, "tfait"));
    }
}
