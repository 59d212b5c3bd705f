/*
 * Runs HttpUtils' form post against a local HttpServer that is started before each test and
 * stopped after it. The handler records the request's Content-Type and body, then answers with the
 * text "answer" under whatever status the test has set. A test can therefore check both what was
 * sent and how a status is turned into a result or an IOException.
 */
package com.lorvirio.alarmmobile.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpUtilsTest {

    private HttpServer mServer;
    private String mUrl;
    /**
     * These are volatile because the handler writes them on the server's thread, and the test
     * reads them after the call returns.
     */
    private volatile String mReceivedBody;
    private volatile String mReceivedContentType;
    /**
     * The handler reads this for every request; it stays 200 unless a test changes it before
     * posting.
     */
    private volatile int mStatusToSend = 200;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                mReceivedContentType = exchange.getRequestHeaders().getFirst("Content-Type");
                mReceivedBody = new String(readAll(exchange.getRequestBody()), "UTF-8");
                byte[] answer = "answer".getBytes("UTF-8");
                // The length is sent up front and matches the bytes written next.
                exchange.sendResponseHeaders(mStatusToSend, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        mServer.start();
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/servlet";
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void postsTheFieldsAsAUtf8Form() throws Exception {
        Hashtable<String, String> postData = new Hashtable<String, String>();
        postData.put("Action", "LoginNew");
        // The value holds a non-ASCII letter and the form's own separators & and =, which must be
        // percent-encoded to come back unchanged.
        postData.put("Username", "J\u00fcrgen & co=1");

        HttpResponse response = HttpUtils.executeHttpRequest(HttpUtils.createHttpPost(mUrl, postData), false, false);

        assertEquals("answer", EntityUtils.toString(response.getEntity()));
        assertTrue(mReceivedContentType.startsWith("application/x-www-form-urlencoded"));
        Map<String, String> fields = new HashMap<String, String>();
        // Splitting on & and = works only because encoded names and values cannot contain them,
        // and decoding as UTF-8 must give back the exact Hashtable.
        for (String pair : mReceivedBody.split("&")) {
            String[] nameAndValue = pair.split("=");
            fields.put(URLDecoder.decode(nameAndValue[0], "UTF-8"), URLDecoder.decode(nameAndValue[1], "UTF-8"));
        }
        assertEquals(postData, fields);
    }

    @Test
    public void aStatusOtherThan2xxFails() throws Exception {
        mStatusToSend = 500;
        try {
            HttpUtils.executeHttpRequest(HttpUtils.createHttpPost(mUrl, new Hashtable<String, String>()), false, false);
            fail("a 500 answer must fail the request");
        } catch (IOException expected) {
            // The exception message must name the status code.
            assertTrue(expected.getMessage().contains("500"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Copies until read returns -1 at the end of the stream.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
