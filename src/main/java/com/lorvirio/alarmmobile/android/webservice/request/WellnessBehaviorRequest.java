/*
 * Asks the webservice for a customer's wellness behavior data under the GetWellnessBehaviorData
 * action. It adds no post fields of its own; only the customer id goes to the BaseTokenRequest
 * parent. The reply is parsed by WellnessBehaviorResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.WellnessBehaviorResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetWellnessBehaviorResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Webservice request for wellness behavior data.
 */
public class WellnessBehaviorRequest extends BaseTokenRequest<GetWellnessBehaviorResponse> {

	public WellnessBehaviorRequest(int customerId) {
		super(customerId);		
	}

	@Override
	protected GetWellnessBehaviorResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        return new WellnessBehaviorResponseParser().parse(parser);
	}

	@Override
    protected String getAction() {
        return "GetWellnessBehaviorData";
    }

}
