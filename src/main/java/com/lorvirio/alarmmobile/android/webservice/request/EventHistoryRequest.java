/*
 * Asks the GetEventHistory action for a number of events of one filter type between a start and an
 * end date, and hands the XML reply to EventHistoryResponseParser to build a
 * GetEventHistoryResponse.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.parser.EventHistoryResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetEventHistoryResponse;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EventHistoryRequest extends BaseTokenRequest<GetEventHistoryResponse>
{
    public EventHistoryRequest(int customerId, int numberOfEvents, Date startDate, Date endDate, int eventTypeFilter)
    {
        super(customerId);
        setPostData("NumberOfEvents", Integer.toString(numberOfEvents));
        setPostData("EventFilterType", Integer.toString(eventTypeFilter));
        // Both dates pass through the same StringUtils formatter, so start and end reach the
        // server in one matching text format.
        setPostData("StartDate", StringUtils.getGmtDateFormatted(startDate));
        setPostData("EndDate", StringUtils.getGmtDateFormatted(endDate));
    }

    @Override
    protected String getAction()
    {
        return "GetEventHistory";
    }

    @Override
    protected GetEventHistoryResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new EventHistoryResponseParser().parse(parser);
    }
}
