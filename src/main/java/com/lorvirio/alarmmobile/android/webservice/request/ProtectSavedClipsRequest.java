/*
 * Asks the server to protect or unprotect a batch of saved clips, identified by event id. The
 * constructor stores the ids and the flag as post data, and the reply XML is handed to
 * ProtectSavedClipsResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.parser.ProtectSavedClipsResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.ProtectSavedClipsResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProtectSavedClipsRequest extends BaseTokenRequest<ProtectSavedClipsResponse>
{

    public ProtectSavedClipsRequest(int userId, ArrayList<Long> eventIds, boolean protectOn)
    {
        super(userId);
        // All ids travel in one post field, joined by StringUtils.buildLongList.
        setPostData("EventIds", StringUtils.buildLongList(eventIds) );
        // Boolean.toString sends the literal "true" or "false".
        setPostData("ProtectOn", Boolean.toString(protectOn));
    }

    @Override
    protected ProtectSavedClipsResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new ProtectSavedClipsResponseParser().parse(parser);
    }

    @Override
    protected String getAction()
    {
        return "ProtectSavedClips";
    }

}
