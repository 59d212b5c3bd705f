/*
 * Builds one EnergyLegendListItem by scanning from the current element to its matching end tag and
 * reading attributes from every ld start tag on the way. If several ld tags appear, the last one
 * sets each field. parseAttributes converts the meter id to an integer and keeps the times, text
 * and color as strings.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.EnergyLegendListItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EnergyLegendListItemParser extends BaseParser<EnergyLegendListItem>
{
	@Override
	protected EnergyLegendListItem doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
		EnergyLegendListItem energyLegendList = new EnergyLegendListItem();

		// For example, an ld entered at depth 3 ends the loop at its own end tag, which is also at
		// depth 3.
		final int depth = parser.getDepth();

		while (true)
		{
			int eventType = parser.getEventType();

			if (eventType == XmlPullParser.START_TAG)
			{
				if (parser.getName().equals("ld"))
				{
					parseAttributes(energyLegendList, parser);
				}
			}
			// if we're at the end of a tag and we're back to our depth, stop
			// looking
			else if (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)
				break;

			parser.nextTag();
		}
		return energyLegendList;
	}

	protected void parseAttributes(EnergyLegendListItem energyLegendListItem, XmlPullParser parser)
	{
		// Throws NumberFormatException if id is missing or is not a decimal integer.
		energyLegendListItem.setMeterId(Integer.parseInt(parser.getAttributeValue(null, "id")));
		energyLegendListItem.setStartTime(parser.getAttributeValue(null, "start"));
		energyLegendListItem.setStopTime(parser.getAttributeValue(null, "end"));
		energyLegendListItem.setText(parser.getAttributeValue(null, "text"));
		energyLegendListItem.setColor(parser.getAttributeValue(null, "c"));
	}

}
