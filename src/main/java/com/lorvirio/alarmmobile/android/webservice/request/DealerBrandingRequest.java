/*
 * Requests the GetDealerBranding action with a caller-supplied hash code and parses the reply with
 * DealerBrandingResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.DealerBrandingResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetDealerBrandingResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DealerBrandingRequest extends BaseTokenRequest<GetDealerBrandingResponse> {
    public DealerBrandingRequest(final int customerId, final int hashCode) {
        super(customerId);
        // The int is posted in decimal, so -12 becomes "-12".
        setPostData("HashCode", Integer.toString(hashCode));
    }

    @Override
    protected String getAction() {
        return "GetDealerBranding";
    }

    @Override
    protected GetDealerBrandingResponse doParseXml(final XmlPullParser parser) throws XmlPullParserException, IOException {
        final DealerBrandingResponseParser parserClass = new DealerBrandingResponseParser();
        return parserClass.parse(parser);
    }

    /**
     * Turns off the default debugLog value of true; BaseXmlRequest passes this value when it
     * creates the pull parser.
     */
    @Override
    protected boolean debugLog() {
        return false;
    }
}
