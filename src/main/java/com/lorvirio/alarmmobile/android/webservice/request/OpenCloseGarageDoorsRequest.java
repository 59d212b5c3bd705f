/*
 * Asks the server to open or close a set of garage doors in a single call, and parses the outcome
 * with OpenCloseGarageDoorsResponseParser. The door ids and the desired status are fixed at
 * construction.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.parser.OpenCloseGarageDoorsResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.OpenCloseGarageDoorsResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OpenCloseGarageDoorsRequest extends BaseTokenRequest<OpenCloseGarageDoorsResponse> {
    public OpenCloseGarageDoorsRequest(int customerId, ArrayList<Integer> garageDoorIds, int desiredStatus) {
        super(customerId);
        // The door ids are joined into one GarageDoorsList string by StringUtils.buildIntegerList.
        setPostData("GarageDoorsList", StringUtils.buildIntegerList(garageDoorIds));
        // One status covers every listed door, and it is sent as decimal text.
        setPostData("DesiredStatus", Integer.toString(desiredStatus));
    }

    @Override
    protected OpenCloseGarageDoorsResponse doParseXml(XmlPullParser xpp) throws XmlPullParserException, IOException {
        OpenCloseGarageDoorsResponseParser parser = new OpenCloseGarageDoorsResponseParser();
        return parser.parse(xpp);
    }

    @Override
    protected String getAction() {
        return "OpenCloseGarageDoors";
    }

}
