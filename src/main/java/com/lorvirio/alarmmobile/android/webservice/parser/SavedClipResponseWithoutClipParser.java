/*
 * Produces a SavedClipResponseWithoutClip by walking the current element to its end tag and
 * reading the shared saved-clip attributes from an scrwc tag. All other tags are walked past
 * without effect.
 */
package com.lorvirio.alarmmobile.android.webservice.parser;

import com.lorvirio.alarmmobile.android.webservice.response.SavedClipResponseWithoutClip;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SavedClipResponseWithoutClipParser extends BaseSavedClipResponseParser<SavedClipResponseWithoutClip> {
    @Override
    protected SavedClipResponseWithoutClip doParse(XmlPullParser parser) throws XmlPullParserException, IOException {
        SavedClipResponseWithoutClip response = new SavedClipResponseWithoutClip();
        // Taken on the opening tag; the END_TAG at this same depth is this element's end.
        int startingDepth = parser.getDepth();

        while (true) {
            int eventType = parser.getEventType();

            if (eventType == XmlPullParser.END_TAG) {
                // Check to see if we've moved to or beyond the parent tag (this tag),
                // if so, we're done, return it.
                if (parser.getDepth() == startingDepth) {
                    return response;
                }
            } else if (eventType == XmlPullParser.START_TAG) {
                String tagName = parser.getName();

                // If several scrwc tags appear, the attribute handling runs again for each one on
                // the same response object.
                if (tagName.equals("scrwc")) {
                    parseAttributes(response, parser);
                }
            }

            parser.nextTag();
        }
    }

    @Override
    protected void parseAttributes(SavedClipResponseWithoutClip response, XmlPullParser parser) {
        super.parseAttributes(response, parser);
    }
}
