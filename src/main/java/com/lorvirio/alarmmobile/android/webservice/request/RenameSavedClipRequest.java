/*
 * Sets the description of one saved clip, identified by its event id, and parses the server's
 * reply.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.RenameSavedClipResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.RenameSavedClipResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RenameSavedClipRequest extends BaseTokenRequest<RenameSavedClipResponse>
{

    public RenameSavedClipRequest(int userId, long eventId, String clipDesc)
    {
        super(userId);
        setPostData("EventId", Long.toString(eventId) );
        // clipDesc is posted exactly as given under "DesiredDescription"; no trimming or length
        // check happens here.
        setPostData("DesiredDescription", clipDesc );
    }

    @Override
    protected RenameSavedClipResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new RenameSavedClipResponseParser().parse(parser);
    }

    @Override
    protected String getAction()
    {
        // The server action is "NameSavedClip", which differs from the class name, so this string
        // must stay as is.
        return "NameSavedClip";
    }

}
