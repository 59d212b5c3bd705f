/*
 * Requests the GetDeviceList action for a customer with no fields beyond CustomerId, TwoFactorId,
 * Action and any session token. The reply is parsed with DeviceListResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.DeviceListResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetDeviceListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceListRequest extends BaseTokenRequest<GetDeviceListResponse> {
    public DeviceListRequest(final int customerId) {
        super(customerId);
    }

    @Override
    protected GetDeviceListResponse doParseXml(final XmlPullParser parser) throws XmlPullParserException, IOException {
        // Reached through BaseXmlRequest after BaseGzippedXmlRequest has inflated the body.
        final DeviceListResponseParser parserClass = new DeviceListResponseParser();
        return parserClass.parse(parser);
    }

    @Override
    protected String getAction() {
        return "GetDeviceList";
    }
}
