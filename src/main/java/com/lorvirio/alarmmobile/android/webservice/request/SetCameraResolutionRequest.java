/*
 * Sets the video resolution of one camera, named by its MAC address, and parses the server's
 * reply.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.parser.SetCameraResolutionResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.SetCameraResolutionResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetCameraResolutionRequest extends BaseTokenRequest<SetCameraResolutionResponse>
{
    public SetCameraResolutionRequest(int userId, String macAddress, int resolution)
    {
        super(userId);
        // This class extends BaseTokenRequest rather than BaseCameraRequest, so the MAC address is
        // posted here explicitly under "MacAddress".
        setPostData("MacAddress", macAddress);
        // The resolution is sent as a decimal integer string.
        setPostData("Resolution", Integer.toString(resolution) );
    }

    @Override
    protected String getAction()
    {
        return "SetCameraResolution";
    }

    @Override
    protected SetCameraResolutionResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new SetCameraResolutionResponseParser().parse(parser);
    }

}
