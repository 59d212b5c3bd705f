/*
 * Fills a savings item from two child tags, treesSaved and gallonsSaved, each carrying its number
 * in a value attribute. Other tags are stepped through and ignored until the closing tag at the
 * starting depth.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SavingsItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SavingsItemParser extends BaseParser<SavingsItem> {

	@Override
	protected SavingsItem doParse(XmlPullParser xpp) throws XmlPullParserException, IOException {
		final SavingsItem response = new SavingsItem();
		int startingDepth = xpp.getDepth();
		
		while(true) {
			switch(xpp.getEventType()) {
				case XmlPullParser.START_TAG:
                    String tag = xpp.getName();

                    if (tag.equals("treesSaved")) {
                        // Double.parseDouble throws if value is missing or not numeric; a repeated
                        // tag sets the field again with the later number.
                        response.setTreesSaved(Double.parseDouble(xpp.getAttributeValue(null, "value")));
                    }
                    else if (tag.equals("gallonsSaved")) {
                        response.setGallonsSaved(Double.parseDouble(xpp.getAttributeValue(null, "value")));
                    }

                    break;
				case XmlPullParser.END_TAG:
					if (xpp.getDepth() == startingDepth) {
						return response;
					}
                    break;
			}

			xpp.nextTag();
		}
	}

}
