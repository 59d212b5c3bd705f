/*
 * Walks the current element up to its end tag and fills a
 * SavedClipThumbnailResponseWithoutThumbnail from the attributes of any gsctrwt tag. The
 * saved-clip attribute handling used here is inherited from BaseSavedClipResponseParser.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SavedClipThumbnailResponseWithoutThumbnail;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SavedClipThumbnailResponseWithoutThumbnailParser extends
        BaseSavedClipResponseParser<SavedClipThumbnailResponseWithoutThumbnail> {
    @Override
    protected SavedClipThumbnailResponseWithoutThumbnail doParse(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        SavedClipThumbnailResponseWithoutThumbnail response = new SavedClipThumbnailResponseWithoutThumbnail();
        // Start and end tags of one element share a depth, so the loop stops at this element's
        // END_TAG and not at the end of a nested child.
        int startingDepth = parser.getDepth();

        while (true) {
            int eventType = parser.getEventType();

            if (eventType == XmlPullParser.END_TAG) {
                // Check to see if we've moved to or beyond the parent tag (this
                // tag),
                // if so, we're done, return it.
                if (parser.getDepth() == startingDepth) {
                    return response;
                }
            } else if (eventType == XmlPullParser.START_TAG) {
                String tagName = parser.getName();

                if (tagName.equals("gsctrwt")) {
                    parseAttributes(response, parser);
                }
            }

            // Text between tags is not expected here, because nextTag throws
            // XmlPullParserException if it meets any.
            parser.nextTag();
        }
    }

    @Override
    protected void parseAttributes(SavedClipThumbnailResponseWithoutThumbnail response, XmlPullParser parser) {
        super.parseAttributes(response, parser);
    }
}
