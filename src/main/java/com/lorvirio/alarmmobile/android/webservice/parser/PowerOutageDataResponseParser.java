/*
 * Builds a GetPowerOutageDataResponse from the attributes of the current tag. The base response
 * fields come first, followed by la and lo as decimals and p and r as whole numbers.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetPowerOutageDataResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PowerOutageDataResponseParser extends BaseResponseParser<GetPowerOutageDataResponse> {

    @Override
    protected GetPowerOutageDataResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        GetPowerOutageDataResponse response = new GetPowerOutageDataResponse();

        // Only attributes are read, and no child element is visited.
        parseAttributes(response, parser);

        return response;
    }

    @Override
    protected void parseAttributes(GetPowerOutageDataResponse response, XmlPullParser parser) {
        super.parseAttributes(response, parser);

        // Double.parseDouble throws NullPointerException when la or lo is missing. For example,
        // la="41.5" sets 41.5.
        response.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "la")));
        response.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lo")));
        // Integer.parseInt throws NumberFormatException for a missing or fractional value, so
        // p="40" works but p="40.5" fails.
        response.setPercent(Integer.parseInt(parser.getAttributeValue(null, "p")));
        response.setRadius(Integer.parseInt(parser.getAttributeValue(null, "r")));
    }
}
