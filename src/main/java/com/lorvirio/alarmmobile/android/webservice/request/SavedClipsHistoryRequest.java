/*
 * Queries the server for a user's saved-clip history within a date range. The filters are posted
 * as separate fields, and the reply is parsed into a GetSavedClipsHistoryResponse.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.fragment.VideoFragment;
import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.parser.SavedClipsHistoryResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.GetSavedClipsHistoryResponse;

import java.io.IOException;
import java.util.Date;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SavedClipsHistoryRequest extends BaseTokenRequest<GetSavedClipsHistoryResponse>
{
    private static final Logger log = Logger.getLogger(VideoFragment.class.getCanonicalName());
    public SavedClipsHistoryRequest(int userId, int maxNumberOfClips, Date startDate, Date endDate, String clipDescriptionFilter, String cameraMacAddress, boolean includeDeletedClips, boolean includeOnlyProtectedClips)
    {
        super(userId);
        setPostData("MaxNumberOfClips", Integer.toString(maxNumberOfClips) );
        // Both dates are formatted in GMT by StringUtils, so the range does not shift with the
        // device's time zone.
        setPostData("StartDate", StringUtils.getGmtDateFormatted(startDate) );
        setPostData("EndDate", StringUtils.getGmtDateFormatted(endDate) );
        // The description filter and camera MAC address are posted exactly as given.
        setPostData("ClipDescriptionFilter", clipDescriptionFilter );
        setPostData("CameraMacAddress", cameraMacAddress);
        // The server key is spelled "IncludedDeletedClips", unlike the parameter name; it must
        // match what the server expects.
        setPostData("IncludedDeletedClips", Boolean.toString(includeDeletedClips));
        // The two include flags are independent booleans, each sent as "true" or "false".
        setPostData("IncludeOnlyProtectedClips", Boolean.toString(includeOnlyProtectedClips));
    }

    @Override
    protected GetSavedClipsHistoryResponse doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        return new SavedClipsHistoryResponseParser().parse(parser);
    }

    @Override
    protected String getAction()
    {
        return "GetSavedClipsHistory";
    }

}
