/*
 * Fetches the thumbnail image of one saved clip. The XML status fields and the raw image bytes are
 * merged into a single SavedClipThumbnailResponse, and the request remembers its event id.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.SavedClipThumbnailResponseWithoutThumbnailParser;
import com.lorvirio.alarmmobile.android.webservice.response.SavedClipThumbnailResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SavedClipThumbnailResponseWithoutThumbnail;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SavedClipThumbnailRequest extends BaseRawBytesRequest<SavedClipThumbnailResponse>
{

    /**
     * The same id is posted as "EventId". It is kept so that getEventId can report which clip a
     * finished request belongs to.
     */
    private long mEventId;

    public SavedClipThumbnailRequest (int userId, long eventId)
    {
        super(userId);
        setPostData("EventId", Long.toString(eventId));
        mEventId = eventId;
    }

    @Override
    protected SavedClipThumbnailResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        SavedClipThumbnailResponseWithoutThumbnail rawData = new SavedClipThumbnailResponseWithoutThumbnailParser().parse(parser);
        SavedClipThumbnailResponse response = new SavedClipThumbnailResponse();
        // Image bytes come from the base class; the XML parser supplies only the found flag and
        // token status.
        response.setRawBytes(getRawBytes());
        response.setSavedClipFound(rawData.getSavedClipFound());
        response.setTokenStatus(rawData.getTokenStatus());
        return response;
    }

    @Override
    protected String getAction()
    {
        return "GetSavedClipThumbnail";
    }

    /**
     * Left empty so thumbnail bytes bypass caching.
     */
    @Override
    protected void cacheRequest(byte[] responseBytes)
    {
        //not caching any thumbnail data
    }

    public long getEventId()
    {
        return mEventId;
    }
}
