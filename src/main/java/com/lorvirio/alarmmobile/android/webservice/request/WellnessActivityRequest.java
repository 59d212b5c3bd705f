/*
 * Asks the webservice for wellness activity data on one date under the GetWellnessActivityData
 * action, and hands the XML reply to WellnessActivityResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.parser.WellnessActivityResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetWellnessActivityResponse;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Webservice request for wellness activity data of a given date.
 */
public class WellnessActivityRequest extends BaseTokenRequest<GetWellnessActivityResponse> {

    public WellnessActivityRequest(int customerId, Date data) {
        super(customerId);
        // The parameter named data is the requested date; it is turned into text by
        // StringUtils.getGmtDateFormatted before going into the RequestedDate field.
        setPostData("RequestedDate", StringUtils.getGmtDateFormatted(data));

    }

    @Override
    protected GetWellnessActivityResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        return new WellnessActivityResponseParser().parse(parser);
    }

    @Override
    protected String getAction() {
        return "GetWellnessActivityData";
    }

}
