/*
 * Reads a dealer branding response entirely from the attributes of the current element.
 * parseAttributes lets the base class fill its share, then copies text attributes as given and
 * converts the numeric and flag attributes. No child elements are visited and the parser is not
 * advanced.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetDealerBrandingResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class for parsing the response when we try to get dealer branding
 */
public class DealerBrandingResponseParser
		extends BaseResponseParser<GetDealerBrandingResponse>
{
	@Override
	protected GetDealerBrandingResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		GetDealerBrandingResponse retVal = new GetDealerBrandingResponse();
		parseAttributes(retVal, parser);

		return retVal;
	}

	@Override
	protected void parseAttributes(GetDealerBrandingResponse getDealerBrandingResponse, XmlPullParser parser)
	{
		super.parseAttributes(getDealerBrandingResponse, parser);
		// Text attributes are stored as given, so a missing one stores null.
		getDealerBrandingResponse.setLegalAgreementsMessage(parser.getAttributeValue(null, "lam"));
		getDealerBrandingResponse.setInsufficientServicePlanMessage(parser.getAttributeValue(null, "ispm"));
		getDealerBrandingResponse.setApplicationIcon(parser.getAttributeValue(null, "ai"));
		getDealerBrandingResponse.setApplicationLogo(parser.getAttributeValue(null, "al"));
		getDealerBrandingResponse.setAndroidLoginLogo(parser.getAttributeValue(null, "all"));
		getDealerBrandingResponse.setAndroidFooterLogo(parser.getAttributeValue(null, "afl"));
		getDealerBrandingResponse.setApplicationRibbonName(parser.getAttributeValue(null, "arn"));
		// Integer.parseInt throws NumberFormatException on null or non-decimal text, so each of
		// these five attributes must be present. A value such as 16711680 parses, but a hex form
		// such as #FF0000 throws.
		getDealerBrandingResponse.setPrimaryColor(Integer.parseInt(parser.getAttributeValue(null, "pc")));
		getDealerBrandingResponse.setApplicationLogoBackgroundColor(Integer.parseInt(parser.getAttributeValue(null, "albc")));
		getDealerBrandingResponse.setApplicationLogoBottomBorderColor(Integer.parseInt(parser.getAttributeValue(null, "albbc")));
		getDealerBrandingResponse.setDealerId(Integer.parseInt(parser.getAttributeValue(null, "did")));
		getDealerBrandingResponse.setHashCode(Integer.parseInt(parser.getAttributeValue(null, "hc")));
		// A missing value, or any text other than true, gives false.
		getDealerBrandingResponse.setFoundNewBranding(Boolean.parseBoolean(parser.getAttributeValue(null, "fnb")));
	}

}
