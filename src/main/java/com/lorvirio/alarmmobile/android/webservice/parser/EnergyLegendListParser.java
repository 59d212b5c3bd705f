/*
 * Collects legend entries: ArrayListParser selects elements named ld and hands each to a new
 * EnergyLegendListItemParser, which reads that element up to its end tag.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.EnergyLegendListItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EnergyLegendListParser extends ArrayListParser<EnergyLegendListItem>
{

	@Override
	protected EnergyLegendListItem doParseListElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		return new EnergyLegendListItemParser().parse(parser);
	}

	@Override
	protected String getListElementName() {
		return "ld";
	}

}
