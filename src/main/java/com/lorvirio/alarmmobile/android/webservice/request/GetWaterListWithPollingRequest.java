/*
 * Builds the GetWaterListWithPolling call for a set of water valves and a desired state. The XML
 * reply is turned into a GetWaterListWithPollingResponse by WaterListWithPollingResponseParser.
 * All post data is set once in the constructor, and getAction and doParseXml override hooks of
 * BaseTokenRequest.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.parser.WaterListWithPollingResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetWaterListWithPollingResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetWaterListWithPollingRequest extends BaseTokenRequest<GetWaterListWithPollingResponse> {
    public GetWaterListWithPollingRequest(int customerId, ArrayList<Integer> waterValveIds, int desiredWaterState) {
        super(customerId);

        // The valve ids go out as a single WaterValvesList string built by
        // StringUtils.buildIntegerList, not as repeated fields.
        setPostData("WaterValvesList", StringUtils.buildIntegerList(waterValveIds));
        // The state is posted as decimal text, so 1 becomes "1"; its meaning is not defined here.
        setPostData("DesiredStatus", Integer.toString(desiredWaterState));
    }

    @Override
    protected GetWaterListWithPollingResponse doParseXml(XmlPullParser xpp) throws XmlPullParserException, IOException {
        WaterListWithPollingResponseParser parser = new WaterListWithPollingResponseParser();
        return parser.parse(xpp);
    }

    @Override
    protected String getAction() {
        return "GetWaterListWithPolling";
    }


    /**
     * This is the only request here that overrides isSynchronous; it always returns true, while
     * the others keep whatever the base class gives.
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }
}
