/*
 * Builds the AddEditFence action request for one customer fence. The constructor posts the fence
 * id, name, centre coordinates and inside radius as strings, on top of the customer and two-factor
 * fields that BaseTokenRequest adds. The gzipped XML reply is handed to
 * AddEditFenceResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.AddEditFenceResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.AddEditFenceResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AddEditFenceRequest extends BaseTokenRequest<AddEditFenceResponse> {
    public AddEditFenceRequest(final int customerId,
                               final long fenceId,
                               final String fenceName,
                               final double centerLatitude,
                               final double centerLongitude,
                               final int insideRadius) {
        super(customerId);
        setPostData("FenceId", Long.toString(fenceId));
        setPostData("FenceName", fenceName);
        // Double.toString switches to scientific notation below 0.001, so a coordinate of 0.0001
        // is posted as 1.0E-4.
        setPostData("CenterLatitude", Double.toString(centerLatitude));
        setPostData("CenterLongitude", Double.toString(centerLongitude));
        setPostData("InsideRadius", Integer.toString(insideRadius));
    }


    @Override
    protected String getAction() {
        return "AddEditFence";
    }

    @Override
    protected AddEditFenceResponse doParseXml(final XmlPullParser parser) throws XmlPullParserException, IOException {
        return new AddEditFenceResponseParser().parse(parser);
    }
}
