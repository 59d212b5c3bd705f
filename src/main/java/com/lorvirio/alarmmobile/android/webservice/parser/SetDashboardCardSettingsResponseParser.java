/*
 * Creates the set dashboard card settings response and fills it from the current tag's attributes
 * alone, leaving the parser where it was.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SetDashboardCardSettingsResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetDashboardCardSettingsResponseParser extends BaseResponseParser<SetDashboardCardSettingsResponse> {

    @Override
	protected SetDashboardCardSettingsResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
	{
        SetDashboardCardSettingsResponse response = new SetDashboardCardSettingsResponse();
		parseAttributes(response, parser);
		return response;
	}
	
    /**
     * This response has no fields of its own: the override forwards to BaseResponseParser, so only
     * the common response attributes are read.
     */
    @Override
	protected void parseAttributes(SetDashboardCardSettingsResponse response, XmlPullParser parser) {
		super.parseAttributes(response, parser);
	}
}
