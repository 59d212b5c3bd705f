/*
 * Reads the saved clips history response by walking every tag inside the element the parser starts
 * on. The schr tag supplies the response's own attributes. An sch tag is handed to
 * SavedClipsHistoryItemListParser, and its list becomes the items. The walk ends on the closing
 * tag at the starting depth, so doParse must be called with the parser on that element's opening
 * tag.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.GetSavedClipsHistoryResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the get saved clips history response.
 */
public class SavedClipsHistoryResponseParser extends BaseResponseParser<GetSavedClipsHistoryResponse> {

    @Override
	protected GetSavedClipsHistoryResponse doParse(XmlPullParser parser) throws XmlPullParserException, IOException
    {
    	GetSavedClipsHistoryResponse response = new GetSavedClipsHistoryResponse();
        // An END_TAG reports the same depth as its START_TAG, so only the close of the starting
        // element matches this depth; children close deeper.
        int startingDepth = parser.getDepth();

        while(true)
        {
            switch(parser.getEventType())
            {
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();

                    if(tag.equals("schr"))
                    {
                        parseAttributes(response, parser);
                    }
                    else if(tag.equals("sch"))
                    {
                    	// The list parser reads from the same stream, and this loop resumes
                    	// wherever it stops; a second sch tag would call the setter again with a
                    	// new list.
                    	response.setSavedClipsHistoryItems(new SavedClipsHistoryItemListParser().parse(parser));
                    }                    
                    break;

                case XmlPullParser.END_TAG:
                    if(parser.getDepth() == startingDepth)
                    {
                        return response;
                    }
                    break;
            }

            parser.nextTag();
        }
    }
    
    @Override
	protected void parseAttributes(GetSavedClipsHistoryResponse response, XmlPullParser parser)
    {
        super.parseAttributes(response, parser);
    }
	
}
