/*
 * Sends the DeleteFence action for one fence id and parses the gzipped XML reply with
 * DeleteFenceResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.DeleteFenceResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.DeleteFenceResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteFenceRequest extends BaseTokenRequest<DeleteFenceResponse> {
    public DeleteFenceRequest(final int customerId, final long fenceId) {
        super(customerId);
        // The long id is posted in decimal, so an id beyond the int range, such as 3000000000, is
        // sent unchanged.
        setPostData("FenceId", Long.toString(fenceId));
    }

    @Override
    protected String getAction() {
        return "DeleteFence";
    }

    @Override
    protected DeleteFenceResponse doParseXml(final XmlPullParser parser) throws XmlPullParserException, IOException {
        return new DeleteFenceResponseParser().parse(parser);
    }
}
