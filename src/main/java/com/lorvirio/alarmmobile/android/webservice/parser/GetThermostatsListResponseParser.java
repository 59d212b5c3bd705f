/*
 * Builds a GetThermostatsListResponse by walking the element the parser is positioned on. A gtlr
 * tag goes through the base response attribute handling. The tl and rtsl children are each handed
 * to a new list parser, and that parser's result is stored on the response.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetThermostatsListResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetThermostatsListResponseParser extends BaseResponseParser<GetThermostatsListResponse> {

	@Override
	protected GetThermostatsListResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {

		GetThermostatsListResponse response = new GetThermostatsListResponse();

		final int startingDepth = parser.getDepth();
		// The loop ends at the END_TAG whose depth equals the starting depth, which closes the
		// element parsing began on. Closing tags of nested children sit one level deeper and do
		// not end the loop.
		while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == startingDepth)) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// Parser for each child tag.
				String name = parser.getName();
				switch (name) {
				case "gtlr":
					parseAttributes(response, parser);
					break;
				case "tl":
					response.setThermostatsList(new ThermostatItemListParser().parse(parser));
					break;
				case "rtsl":
					response.setRemoteTemperatureSensorsList(new RemoteTemperatureSensorItemListParser().parse(parser));
					break;
				}
			}
			parser.nextTag();
		}

		return response;
	}

	@Override
	protected void parseAttributes(GetThermostatsListResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);
	}

}
