/*
 * Asks the server to lock or unlock a set of locks in a single call, and parses the outcome with
 * LockUnlockLocksResponseParser. Both the lock ids and the desired status are fixed at
 * construction.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.webservice.parser.LockUnlockLocksResponseParser;
import com.lorvirio.alarmmobile.android.webservice.response.LockUnlockLocksResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LockUnlockLocksRequest extends BaseTokenRequest<LockUnlockLocksResponse> {
    public LockUnlockLocksRequest(int customerId, ArrayList<Integer> lockIds, int desiredStatus) {
        super(customerId);
        // The lock ids are joined into one LocksList string by StringUtils.buildIntegerList.
        setPostData("LocksList", StringUtils.buildIntegerList(lockIds));
        // The same status applies to every listed lock; it is posted as decimal text.
        setPostData("DesiredStatus", Integer.toString(desiredStatus));
    }

    @Override
    protected LockUnlockLocksResponse doParseXml(XmlPullParser xpp)
            throws XmlPullParserException, IOException {
        LockUnlockLocksResponseParser parser = new LockUnlockLocksResponseParser();
        return parser.parse(xpp);
    }

    @Override
    protected String getAction() {
        return "LockUnlockLocks";
    }
}
