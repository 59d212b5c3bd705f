package com.lorvirio.alarmmobile.android.webservice.request;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses response streams as UTF-8 XML with one factory shared by all requests.
 */
public abstract class BaseXmlRequest<T> extends BaseActionRequest<T> {
    private static XmlPullParserFactory sParserFactory;

    static {
        try {
            // If the factory cannot be created, class initialization fails, and every XML request
            // class becomes unusable.
            sParserFactory = XmlPullParserFactory.newInstance();
        } catch (final XmlPullParserException e) {
            throw new IllegalStateException("Could not create a factory");
        }
    }

    /**
     * Create xml pull parser based on passed in stream, read as UTF-8.
     * @param is Stream containing xml data.
     * @return XmlPullParser storing xml data.
     */
    protected static XmlPullParser createXmlPullParser(final InputStream is, final boolean debugLog) {
        try {
            final XmlPullParser parser = sParserFactory.newPullParser();
            parser.setInput(is, "UTF-8");
            return parser;
        } catch (XmlPullParserException e) {
            // A parser setup failure is rethrown unchecked, so doRequestAndNotifyListener does not
            // catch it as an XmlPullParserException.
            throw new IllegalArgumentException();
        }
    }

    /*
     * Parses all xml out of content for the provided encoding and returns the instantiated response object for the
     * request type that was executed.
     */
    @Override
    protected T doExtractResponse(final InputStream inputStream) throws XmlPullParserException, IOException {
        final XmlPullParser parser = createXmlPullParser(inputStream, debugLog());
        return doParseXml(parser);
    }

    /**
     * Should we log xml for request.
     * @return True if we should log xml.
     */
    protected boolean debugLog() {
        // Defaults to true, and subclasses override it to false to skip XML logging.
        return true;
    }

    /**
     * Intended to be override to call and return response of appropriate parser class, passing in the xml pull parser.
     * @param parser Xml pull parser used to extract response information.
     * @return Instance of response sub-class for a particular request.
     * @throws XmlPullParserException If we have a problem parsing the xml data.
     * @throws IOException If an IO exception occurs.
     */
    protected abstract T doParseXml(XmlPullParser parser) throws XmlPullParserException, IOException;
}
