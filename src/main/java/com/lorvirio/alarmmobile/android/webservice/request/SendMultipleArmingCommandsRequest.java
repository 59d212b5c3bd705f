/*
 * Sends one arming command that applies to several partitions at once, then parses the server's
 * reply.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.parser.SendMultipleArmingCommandsResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.SendMultipleArmingCommandsResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SendMultipleArmingCommandsRequest extends BaseTokenRequest<SendMultipleArmingCommandsResponse>
{
    public SendMultipleArmingCommandsRequest(int userId, ArrayList<Integer> partitions, int armingType)
    {
        super(userId);
        // The partition numbers are joined into one post value by StringUtils.buildIntegerList.
        setPostData("Partitions", StringUtils.buildIntegerList(partitions) );
        // One arming type applies to every listed partition; it is sent as its decimal string.
        setPostData("ArmingType", Integer.toString(armingType) );
    }

    @Override
    protected SendMultipleArmingCommandsResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new SendMultipleArmingCommandsResponseParser().parse(parser);
    }

    @Override
    protected String getAction()
    {
        return "SendMultipleArmingCommands";
    }

}
