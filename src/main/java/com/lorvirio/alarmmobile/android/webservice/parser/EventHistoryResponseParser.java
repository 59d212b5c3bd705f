package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetEventHistoryResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the response when we request event history
 */
public class EventHistoryResponseParser
		extends BaseResponseParser<GetEventHistoryResponse>
{
	/**
	 * Reads the "ehr" attributes and the "ehis" item list; other child tags are ignored.
	 */
	@Override
	protected GetEventHistoryResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		GetEventHistoryResponse response = new GetEventHistoryResponse();

		//set the depth of the response so we can check it later
		final int depth = parser.getDepth();

		//keep going until we reach the closing tag at our starting depth
		while(true)
		{
			//get the event type
			int eventType = parser.getEventType();

			//if the event is the start of a tag, check the name for the leaf
			if(eventType == XmlPullParser.START_TAG)
			{
				String tagName = parser.getName();
				if(tagName.equals("ehr"))
					parseAttributes(response, parser);
				else if(tagName.equals("ehis"))
					response.setHistoryItems((new EventHistoryItemListParser()).parse(parser));
			}
			//if we're at the end of a tag and we're back to our depth, stop looking
			else if(eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)
				break;

			parser.nextTag();
		}

		return response;
	}

	@Override
	protected void parseAttributes(GetEventHistoryResponse response, XmlPullParser parser)
	{
		super.parseAttributes(response, parser);
	}
}
