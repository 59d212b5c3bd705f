package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.DateResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the four child sections; any section missing from the response stays unset on the result.
 */
public class DateResponseParser extends BaseParser<DateResponse>
{

	@Override
	protected DateResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		DateResponse response = new DateResponse();

		//set the depth of the response so we can check it later
        final int depth = parser.getDepth();
        
        //keep going until we reach the closing tag at our starting depth
        while(true)
        {
        	//get the event type
            int eventType = parser.getEventType();

			if (eventType == XmlPullParser.START_TAG)
            {
				// Only start tags are switched on; tag names not listed are skipped without error.
				switch (parser.getName()) {
					case "currentOutput":

						response.setOutputItem((new OutputItemParser()).parse(parser));

						break;
					case "production":
						response.setProductionItem((new ProductionItemParser()).parse(parser));

						break;
					case "totalProduction":
						response.setTotalProductionItem((new TotalProductionItemParser()).parse(parser));

						break;
					case "savings":
						response.setSavingsItem((new SavingsItemParser()).parse(parser));

						break;
				}
            }
            // if we're at the end of a tag and we're back to our depth, stop looking
            else if (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)
                break;

            parser.nextTag();
        }

		return response;
	}

}
