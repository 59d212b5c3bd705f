/*
 * Stores a queue of requests as one JSON array string in a private preferences file. saveRequests
 * serializes each request and overwrites the stored array, and getRequests rebuilds the requests
 * through BaseRequest.deserialize. clearRequests removes the key, so a later getRequests returns
 * an empty list.
 */
package com.lorvirio.alarmmobile.android.database;

import android.content.Context;

import com.lorvirio.alarmmobile.android.webservice.request.BaseRequest;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestPreferencesAdapter extends BasePreferencesAdapter {

    /**
     * Constructor
     * @param context The active context.
     */
    public RequestPreferencesAdapter(Context context) {
        super(context.getSharedPreferences("REQUEST_PREFERENCE_KEY", Context.MODE_PRIVATE));
    }

    /**
     * Gets a list of requests
     * @return the list of requests
     */
    public ArrayList<BaseRequest<?>> getRequests() {
        ArrayList<BaseRequest<?>> retval = new ArrayList<BaseRequest<?>>();
        String serializedRequests = getString("REQUEST_LIST_KEY", "");

        // An absent key reads as "", which skips parsing and returns an empty list.
        if(serializedRequests.length() > 0) {
            try {
                // A JSONException partway through keeps the requests already added and drops the
                // rest.
                JSONArray jsonObjs = new JSONArray(serializedRequests);

                for(int i = 0; i<jsonObjs.length(); i++) {
                    JSONObject itemObj = jsonObjs.getJSONObject(i);
                    BaseRequest<?> request = BaseRequest.deserialize(itemObj);

                    // Entries that deserialize to null are skipped instead of stopping the load.
                    if(request != null) {
                        retval.add(request);
                    }
                }
            }
            catch(JSONException e) {
                // Ignore errors here.
            }
        }

        return retval;
    }

    /**
     * Saves the requests
     * @param requests the list of requests
     */
    public void saveRequests(Vector<BaseRequest<?>> requests) {
        JSONArray jsonArray = new JSONArray();
        for(BaseRequest<?> item : requests) {
            JSONObject obj = item.serialize();
            // Requests that serialize to null are left out, so they are not restored by
            // getRequests.
            if(obj != null) {
                jsonArray.put(obj);
            }
        }

        // Replaces the whole stored list; an empty vector stores "[]" rather than removing the
        // key.
        putString("REQUEST_LIST_KEY", jsonArray.toString());
    }

    /**
     * Clears requests
     */
    public void clearRequests() {
        remove("REQUEST_LIST_KEY");
    }
}
