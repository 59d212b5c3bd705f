package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.util.Converter;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The response body is a 4-byte XML length, then that many bytes of XML, then raw trailing bytes.
 * The trailing bytes are kept in mRawBytes.
 */
public abstract class BaseRawBytesRequest<T extends BaseResponse> extends BaseTokenRequest<T> {
    private byte[] mRawBytes;

    public BaseRawBytesRequest(final int customerId) {
        super(customerId);
    }

    @Override
    public T doExtractResponse(final InputStream inputStream) throws XmlPullParserException, IOException {
        // read all data from the response
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole body is buffered in memory before it is split. Very large responses can raise
        // OutOfMemoryError, which doRequestAndNotifyListener catches.
        final byte[] buffer = new byte[8192];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) > -1) {
            out.write(buffer, 0, bytesRead);
        }
        inputStream.close();
        final byte[] responseBytes = out.toByteArray();

        // the first 4 bytes represent the xml content size
        final int xmlLength = Converter.intFromByteArray(responseBytes, 0);

        // make sure we don't create a negative size array if the web server goes haywire
        if (responseBytes.length - xmlLength - 4 < 0) {
            throw new IOException("Response results in negative array size.");
        }

        // create bytes from response containing content we want to reserve
        mRawBytes = new byte[responseBytes.length - xmlLength - 4];
        // copy our desired content to mRawBytes
        System.arraycopy(responseBytes, xmlLength + 4, mRawBytes, 0, mRawBytes.length);

        // create a input stream of desired xml content
        final InputStream newInputStream = new ByteArrayInputStream(responseBytes, 4, xmlLength);
        final XmlPullParser parser = createXmlPullParser(newInputStream, debugLog());
        final T retVal = doParseXml(parser);

        // The raw response is cached only when the token status is 0 and bytes follow the XML.
        if (retVal.getTokenStatus() == 0 && mRawBytes.length > 0) {
            cacheRequest(responseBytes);
        }

        return retVal;
    }

    /**
     * Call the appropriate method on your content storage class for the implemented request to cache raw response bytes
     * @param responseBytes Raw response bytes read from web server.
     */
    protected abstract void cacheRequest(byte[] responseBytes);

    /**
     * This provides a way to get byte content not related to the xml response content.
     * @return Returns extracted raw bytes that are passed in the web response after the xml content
     */
    public byte[] getRawBytes() {
        // This is null until a response has been extracted.
        return mRawBytes;
    }
}
