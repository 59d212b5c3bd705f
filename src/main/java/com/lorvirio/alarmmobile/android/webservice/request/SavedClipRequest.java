/*
 * Downloads a saved video clip. The reply combines XML status fields with raw clip bytes, both
 * handled by BaseRawBytesRequest. Parsing merges the two into one SavedClipResponse.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.SavedClipResponseWithoutClipParser;
import com.lorvirio.alarmmobile.android.webservice.response.SavedClipResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SavedClipResponseWithoutClip;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SavedClipRequest extends BaseRawBytesRequest<SavedClipResponse>
{
    public SavedClipRequest (int userId, long eventId)
    {
        super(userId);
        setPostData("EventId", Long.toString(eventId));
    }

    @Override
    protected SavedClipResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // The XML is first parsed into a response that has no clip data.
        SavedClipResponseWithoutClip rawData = new SavedClipResponseWithoutClipParser().parse(parser);
        SavedClipResponse response = new SavedClipResponse();
        // getRawBytes supplies the clip bytes the base class collected; only the found flag and
        // token status are taken from the XML.
        response.setRawBytes(getRawBytes());
        response.setSavedClipFound(rawData.getSavedClipFound());
        response.setTokenStatus(rawData.getTokenStatus());
        return response;
    }

    @Override
    protected String getAction()
    {
        return "GetSavedClip";
    }

    /**
     * Overridden with an empty body so that clip bytes are never cached.
     */
    @Override
    protected void cacheRequest(byte[] responseBytes)
    {
        //not caching any video data
    }

}
