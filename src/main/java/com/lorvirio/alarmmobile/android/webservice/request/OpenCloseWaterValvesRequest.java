/*
 * Asks the server to open or close a set of water valves in a single call, and parses the outcome
 * with OpenCloseWaterValvesResponseParser. The valve ids and the desired status are fixed at
 * construction.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.parser.OpenCloseWaterValvesResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.OpenCloseWaterValvesResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OpenCloseWaterValvesRequest extends BaseTokenRequest<OpenCloseWaterValvesResponse> {
    public OpenCloseWaterValvesRequest(int customerId, ArrayList<Integer> waterValveIds, int desiredStatus) {
        super(customerId);
        // Uses the same WaterValvesList key and list format as GetWaterListWithPollingRequest.
        setPostData("WaterValvesList", StringUtils.buildIntegerList(waterValveIds));
        // One status covers every listed valve, and it is sent as decimal text.
        setPostData("DesiredStatus", Integer.toString(desiredStatus));
    }

    @Override
    protected OpenCloseWaterValvesResponse doParseXml(XmlPullParser xpp) throws XmlPullParserException, IOException {
        OpenCloseWaterValvesResponseParser parser = new OpenCloseWaterValvesResponseParser();
        return parser.parse(xpp);
    }

    @Override
    protected String getAction() {
        return "OpenCloseWaterValves";
    }

}
