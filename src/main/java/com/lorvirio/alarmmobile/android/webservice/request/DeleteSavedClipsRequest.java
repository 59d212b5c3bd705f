/*
 * Sends the DeleteSavedClips action for a list of event ids and parses the reply with
 * DeleteSavedClipsResponseParser. The ids are packed into one EventIds field by
 * StringUtils.buildLongList.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.parser.DeleteSavedClipsResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.DeleteSavedClipsResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteSavedClipsRequest extends BaseTokenRequest<DeleteSavedClipsResponse> {
    public DeleteSavedClipsRequest(final int customerId, final ArrayList<Long> eventIds) {
        super(customerId);
        // All the ids travel in a single post field, since the table holds only one value per key.
        setPostData("EventIds", StringUtils.buildLongList(eventIds));
    }

    @Override
    protected String getAction() {
        return "DeleteSavedClips";
    }

    @Override
    protected DeleteSavedClipsResponse doParseXml(final XmlPullParser parser) throws XmlPullParserException, IOException {
        return new DeleteSavedClipsResponseParser().parse(parser);
    }
}
