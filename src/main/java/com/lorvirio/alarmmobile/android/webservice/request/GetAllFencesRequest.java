/*
 * Requests all fences from the GetAllFences action using the id and password credentials of
 * BaseGeoFenceRequest. When a location is given, its latitude, longitude and accuracy are posted
 * as well. The XML reply is parsed by GetAllFencesResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import android.location.Location;

import com.lorvirio.alarmmobile.android.webservice.parser.GetAllFencesResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetAllFencesResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetAllFencesRequest extends BaseGeoFenceRequest<GetAllFencesResponse>
{

    public GetAllFencesRequest( String uid, String deviceId,
                                String password, Location location)
    {
        super(uid, deviceId, password);

        // A null location posts no position parameters at all, so the call carries only what the
        // base constructor set.
        if (location != null) {
            setPostData("Latitude", Double.toString(location.getLatitude()));
            setPostData("Longitude", Double.toString(location.getLongitude()));
            // getAccuracy returns a float, which Double.toString widens to a double before
            // formatting.
            setPostData("LocationPrecision", Double.toString(location.getAccuracy()));
        }
   }

    @Override
    protected String getAction()
    {
        return "GetAllFences";
    }

    @Override
    protected GetAllFencesResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new GetAllFencesResponseParser().parse(parser);
    }
}
