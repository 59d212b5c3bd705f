/*
 * Saves the user's dashboard card choices. The constructor serialises the card list into a small
 * XML document and posts it as one field, and the reply is parsed by
 * SetDashboardCardSettingsResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.SetDashboardCardSettingsResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.DashboardCardListItem;
import com.lorvirio.alarmmobile.android.webservice.response.SetDashboardCardSettingsResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetDashboardCardSettingsRequest extends BaseTokenRequest<SetDashboardCardSettingsResponse>
{


	public SetDashboardCardSettingsRequest(int userId, ArrayList<DashboardCardListItem> cardList)
	{
		super(userId);
        StringBuilder xml = new StringBuilder();
        xml.append("<dcp>");
        xml.append("<ndcpl>");

        // Each card becomes one empty element in list order. For example, a selected card whose
        // type prints as A gives <ndcp s="true" dct="A" />. An empty list still produces the
        // wrapper <dcp><ndcpl></ndcpl></dcp>.
        for (DashboardCardListItem item : cardList)
        {
            xml.append("<ndcp s=\"");
            if( item.isSelected() )
            {
                xml.append("true\" ");
            }
            else
            {
                xml.append("false\" ");
            }

            xml.append( "dct=\"");
            // getCardType is appended through StringBuilder.append, so its string form becomes the
            // dct attribute.
            xml.append(item.getCardType());
            xml.append( "\" />" );

        }
        xml.append("</ndcpl>");
        xml.append("</dcp>");

        // The whole XML string is sent as a single post value, not as separate fields.
        setPostData("DashboardCardPreferencesXml", xml.toString());


	}

	@Override
	protected SetDashboardCardSettingsResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		return new SetDashboardCardSettingsResponseParser().parse(parser);
	}

	@Override
	protected String getAction()
	{
		return "SetDashboardCardSettings";
	}

}
