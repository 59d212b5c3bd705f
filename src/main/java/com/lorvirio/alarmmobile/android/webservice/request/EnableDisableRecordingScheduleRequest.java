/*
 * Sends the EnableDisableRecordingSchedule action for one schedule, with channel, type, on-or-off
 * flag and MAC address. The reply is parsed with EnableDisableRecordingScheduleResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.EnableDisableRecordingScheduleResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.EnableDisableRecordingScheduleResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EnableDisableRecordingScheduleRequest extends BaseTokenRequest<EnableDisableRecordingScheduleResponse> {

    public EnableDisableRecordingScheduleRequest(final int customerId,
                                                 final int scheduleId,
                                                 final int channel,
                                                 final int type,
                                                 final boolean enable,
                                                 final String macAddress) {
        super(customerId);
        // Ints go out in decimal, so schedule 7 on channel 2 posts ScheduleId=7 and Channel=2.
        setPostData("ScheduleId", Integer.toString(scheduleId));
        setPostData("Channel", Integer.toString(channel));
        setPostData("Type", Integer.toString(type));
        // Boolean.toString gives the lowercase words true or false.
        setPostData("Enable", Boolean.toString(enable));
        // Hashtable refuses null values, so a null macAddress throws NullPointerException from the
        // constructor.
        setPostData("MacAddress", macAddress);
    }

    @Override
    protected String getAction() {
        return "EnableDisableRecordingSchedule";
    }

    @Override
    protected EnableDisableRecordingScheduleResponse doParseXml(final XmlPullParser parser) throws XmlPullParserException, IOException {
        // A new parser instance is made for each response.
        final EnableDisableRecordingScheduleResponseParser parserClass = new EnableDisableRecordingScheduleResponseParser();
        return parserClass.parse(parser);
    }
}
