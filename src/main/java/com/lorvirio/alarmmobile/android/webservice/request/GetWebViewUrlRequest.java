/*
 * Asks the server for a web view URL chosen by a numeric request id, and parses the reply with
 * GetWebViewUrlResponseParser. Every constructor posts the same ID and a fixed res value. They
 * differ only in the extra fields they add: an optional page-specific id, as a number or a string,
 * and a SettingsPage number.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.GetWebViewUrlResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetWebViewUrlResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetWebViewUrlRequest extends BaseTokenRequest<GetWebViewUrlResponse> {
    public GetWebViewUrlRequest(int customerId, int requestID) {
        super(customerId);
        setPostData("ID", Integer.toString(requestID));
        // The resolution is a constant string and is not read from the device screen.
        setPostData("res", "320x480");
    }
    
    /**
     * Overload that adds SpecificIdToPassToWebView as decimal text.
     */
    public GetWebViewUrlRequest(int customerId, int requestID, int SpecificIdToPassToWebView) {
        super(customerId);
        setPostData("ID", Integer.toString(requestID));
        setPostData("res", "320x480");
        setPostData("SpecificIdToPassToWebView", Integer.toString(SpecificIdToPassToWebView));
    }

    /**
     * String overload, which posts the value exactly as given, so ids that are not numbers can be
     * sent.
     */
    public GetWebViewUrlRequest(int customerId, int requestID, String SpecificIdToPassToWebView) {
        super(customerId);
        setPostData("ID", Integer.toString(requestID));
        setPostData("res", "320x480");
        setPostData("SpecificIdToPassToWebView", SpecificIdToPassToWebView);
    }

    /**
     * Adds both the page-specific id and SettingsPage; no overload sets SettingsPage on its own.
     */
    public GetWebViewUrlRequest(int customerId, int requestID, int SpecificIdToPassToWebView, int SettingsPage) {
        super(customerId);
        setPostData("ID", Integer.toString(requestID));
        setPostData("res", "320x480");
        setPostData("SpecificIdToPassToWebView", Integer.toString(SpecificIdToPassToWebView));
        setPostData("SettingsPage", Integer.toString(SettingsPage));
    }

    @Override
    protected GetWebViewUrlResponse doParseXml(XmlPullParser xpp) throws XmlPullParserException, IOException {
        GetWebViewUrlResponseParser parser = new GetWebViewUrlResponseParser();
        return parser.parse(xpp);
    }

    @Override
    protected String getAction() {
        return "GetWebViewUrl";
    }
}
