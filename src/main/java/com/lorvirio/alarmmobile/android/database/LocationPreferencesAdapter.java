package com.lorvirio.alarmmobile.android.database;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.lorvirio.alarmmobile.android.webservice.response.GeoFenceItem;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationPreferencesAdapter extends BasePreferencesAdapter {

    /**
     * Constructor
     * @param context
     */
    public LocationPreferencesAdapter(Context context) {
        super(context.getSharedPreferences("LOCATION_PREFERENCE_KEY", Context.MODE_PRIVATE));
    }

    /**
     * Gets a list of geo fences
     * @return the list of geo fences
     */
    public ArrayList<GeoFenceItem> getOutGeoFences() {
        // Returns an empty list when nothing is stored; on a JSON error, the fences parsed so far
        // are kept and the rest are skipped.
        ArrayList<GeoFenceItem> retval = new ArrayList<GeoFenceItem>();
        String serializedGeofences  = getString("OUT_GEOFENCES_LIST_KEY", "");

        if(serializedGeofences .length() > 0) {
            try {
                JSONArray jsonObjs = new JSONArray(serializedGeofences);

                for(int i = 0; i<jsonObjs.length(); i++) {
                    JSONObject itemObj = jsonObjs.getJSONObject(i);
                    retval.add(new GeoFenceItem(itemObj));
                }
            }
            catch(JSONException e) {
                // Ignore errors here.
            }
        }

        return retval;
    }

    /**
     * Saves the out geo fences
     * @param geofences the list of geo fences to save
     */
    public void saveOutGeoFences(ArrayList<GeoFenceItem> geofences) {
        // A null or empty list removes the key instead of storing "[]", so a later read still
        // returns an empty list.
        if(geofences != null && !geofences.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for(GeoFenceItem item : geofences) {
                jsonArray.put(item.serialize());
            }

            putString("OUT_GEOFENCES_LIST_KEY", jsonArray.toString());
        }
        else {
            clearOutGeoFences();
        }
    }

    /**
     * Clears out geo fences
     */
    public void clearOutGeoFences() {
        remove("OUT_GEOFENCES_LIST_KEY");
    }

    /**
     * Gets a list of geo fences
     * @return the list of geo fences
     */
    public ArrayList<GeoFenceItem> getInGeoFences() {
        // Same format and error handling as the out fences, but stored under a separate key.
        ArrayList<GeoFenceItem> retval = new ArrayList<GeoFenceItem>();
        String serializedGeofences  = getString("IN_GEOFENCES_LIST_KEY", "");

        if(serializedGeofences .length() > 0) {
            try {
                JSONArray jsonObjs = new JSONArray(serializedGeofences);

                for(int i = 0; i<jsonObjs.length(); i++) {
                    JSONObject itemObj = jsonObjs.getJSONObject(i);
                    retval.add(new GeoFenceItem(itemObj));
                }
            }
            catch(JSONException e) {
                // Ignore errors here.
            }
        }

        return retval;
    }

    /**
     * Saves the in geo fences
     * @param geofences the list of geo fences to save
     */
    public void saveInGeoFences(ArrayList<GeoFenceItem> geofences) {
        // A null or empty list removes the stored in fences.
        if(geofences != null && !geofences.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for(GeoFenceItem item : geofences) {
                jsonArray.put(item.serialize());
            }

            putString("IN_GEOFENCES_LIST_KEY", jsonArray.toString());
        }
        else {
            clearInGeoFences();
        }
    }

    /**
     * Clears in geo fences
     */
    public void clearInGeoFences() {
        remove("IN_GEOFENCES_LIST_KEY");
    }

    /**
     * Returns the last known location from previously calling saveLastLocation
     * @return the last known location, or a network location stamped with the current time if none is saved
     */
    public Location getLastLocation() {
        // Default used when nothing is saved: a network provider location stamped with the current
        // time at 0,0.
        Location lastLocation = new Location(LocationManager.NETWORK_PROVIDER);
        lastLocation.setTime(new Date().getTime());

        String serializedLocation  = getString("LAST_KNOWN_LOCATION_KEY", "");

        // If parsing fails partway, fields set before the error stay and the rest keep their
        // defaults.
        if(serializedLocation .length() > 0) {
            try {
                JSONObject object = new JSONObject(serializedLocation);
                lastLocation.setProvider(object.getString("Provider"));
                lastLocation.setLatitude(object.getDouble("Latitude"));
                lastLocation.setLongitude(object.getDouble("Longitude"));
                lastLocation.setAccuracy((float)object.getDouble("Accuracy"));
                lastLocation.setTime(object.getLong("Time"));
            }
            catch(JSONException e) {
                // Ignore errors here.
            }
        }

        return lastLocation;
    }

    /**
     * Saves the last known location
     * @param lastLocation The last location of where we have been
     */
    public void saveLastLocation(Location lastLocation) {
        // All five fields are written and are read back by getLastLocation under the same names.
        JSONObject object = new JSONObject();
        try {
            object.put("Provider",lastLocation.getProvider());
            object.put("Latitude", lastLocation.getLatitude());
            object.put("Longitude", lastLocation.getLongitude());
            object.put("Accuracy", lastLocation.getAccuracy());
            object.put("Time", lastLocation.getTime());
        }
        catch (JSONException e) {
            // Ignore errors here.
        }

        putString("LAST_KNOWN_LOCATION_KEY", object.toString());
    }
}
