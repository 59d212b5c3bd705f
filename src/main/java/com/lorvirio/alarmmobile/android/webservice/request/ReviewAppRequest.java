/*
 * Sends the user's answer to the rate-this-app prompt and parses the reply with RateAppParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.RateAppParser;
import com.lorvirio.alarmmobile.android.webservice.response.ReviewAppResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Informs the server whether you did review this app or not
 */
public class ReviewAppRequest extends BaseTokenRequest<ReviewAppResponse>
{
    public ReviewAppRequest(int userId, boolean proceedOrDismiss)
    {
        super(userId);
        // A single boolean is posted under the key "RateThisApp"; the action name is
        // "ReviewThisApp".
        setPostData("RateThisApp", Boolean.toString(proceedOrDismiss));
    }

    @Override
    protected ReviewAppResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new RateAppParser().parse(parser);
    }

    @Override
    protected String getAction()
    {
        return "ReviewThisApp";
    }
}
