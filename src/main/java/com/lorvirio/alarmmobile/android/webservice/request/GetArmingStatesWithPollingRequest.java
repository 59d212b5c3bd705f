/*
 * Asks the GetArmingStatesWithPolling action for the arming states of the given partitions,
 * together with a desired arming state, parses the reply with
 * GetArmingStatesWithPollingResponseParser, and reports itself as synchronous to whatever runs it.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.parser.GetArmingStatesWithPollingResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetArmingStatesWithPollingResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetArmingStatesWithPollingRequest extends BaseTokenRequest<GetArmingStatesWithPollingResponse>
{
    public GetArmingStatesWithPollingRequest(int customerId, ArrayList<Integer> partitionIds, int desiredArmingState)
    {
        super(customerId);
        // The partition ids are joined into one text value by StringUtils.buildIntegerList, so the
        // list reaches the server as a single parameter.
        setPostData("Partitions", StringUtils.buildIntegerList(partitionIds));
        setPostData("DesiredArmingState", Integer.toString(desiredArmingState));
    }

    @Override
    protected String getAction()
    {
        return "GetArmingStatesWithPolling";
    }

    @Override
    protected GetArmingStatesWithPollingResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new GetArmingStatesWithPollingResponseParser().parse(parser);
    }

    /**
     * Returns true, unlike the base class default, so this request is flagged as synchronous.
     */
    @Override
    public boolean isSynchronous()
    {
        return true;
    }
}
