/*
 * Inflates gzip response bodies before BaseXmlRequest parses them as XML.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseGzippedXmlRequest<T> extends BaseXmlRequest<T> {
    @Override
    protected T doExtractResponse(final InputStream inputStream) throws XmlPullParserException, IOException {
        // The GZIPInputStream constructor reads the gzip header at once, so a body that is not
        // gzipped fails here with an IOException.
        final GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
        return super.doExtractResponse(gzipInputStream);
    }
}
