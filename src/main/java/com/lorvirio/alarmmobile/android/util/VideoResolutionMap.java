/*
 * Keeps one resolution number per camera MAC in two parallel lists and converts them to and from
 * one preference string of "mac%resolution" entries joined by ";". Lookups and updates scan the
 * lists from the start, and every change adds or removes at the same index in both lists so they
 * stay the same length.
 */
package com.lorvirio.alarmmobile.android.util;

import java.util.ArrayList;

/**
 * This class is a container class to maintain a map of 'last-seen' resolution settings on each camera.
 * Separate lists are maintained and zipped in accessors, such that mMacs.get(0)'s resolution setting is mResolutions.get(0).
 *
 */
public class VideoResolutionMap
{
    private ArrayList<String> mMacs;
    private ArrayList<Integer> mResolutions;

    public VideoResolutionMap()
    {
        mMacs = new ArrayList<String>();
        mResolutions = new ArrayList<Integer>();
    }

    public VideoResolutionMap(String resolutionPref)
    {
        this();
        initFromPrefString(resolutionPref);
    }

    private void initFromPrefString(String resolutionPref)
    {
        // Entries without exactly one "%" or with a non-integer resolution are skipped:
        // "aa%2;bb%x;cc" keeps only aa with 2. A MAC containing ";" or "%" therefore does not
        // survive a round trip. Duplicate MACs are kept, and lookups use the first.
        if(resolutionPref != null && resolutionPref.length() > 0)
        {
            String[] entries = resolutionPref.split(";");
            for(String entry : entries)
            {
                String[] values = entry.split("%");
                if(values.length == 2)
                {
                    try {
                        int resolution = Integer.parseInt(values[1]);
                        mMacs.add(values[0]);
                        mResolutions.add(resolution);
                    }
                    catch(NumberFormatException e){}
                }
            }
        }
    }

    public int getResolution(String mac)
    {
        for(int i = 0; i < mMacs.size(); i++)
        {
            if(mMacs.get(i).equals(mac))
            {
                return mResolutions.get(i);
            }
        }

        // -1 means no stored setting for this MAC.
        return -1;
    }

    /**
     * Updates the first matching entry in place; otherwise appends a new pair.
     */
    public void setResolution(String mac, int resolution)
    {
        for(int i = 0; i < mMacs.size(); i++)
        {
            if(mMacs.get(i).equals(mac))
            {
                mResolutions.set(i, resolution);
                return;
            }
        }

        mMacs.add(mac);
        mResolutions.add(resolution);
    }

    public void clearResolutionSetting(String mac)
    {
        for(int i = 0; i < mMacs.size(); i++)
        {
            if(mMacs.get(i).equals(mac))
            {
                // Removes the same index from both lists, and only the first match is removed.
                mMacs.remove(i);
                mResolutions.remove(i);
                break;
            }
        }
    }

    /**
     * An empty map gives an empty string, which the parsing constructor reads back as an empty
     * map.
     */
    public String toPrefString()
    {
        StringBuilder result = new StringBuilder();
        for(int i = 0; i < mMacs.size(); i++)
        {
            if(i > 0) {result.append(";");}
            result.append(mMacs.get(i) + "%" + mResolutions.get(i));
        }

        return result.toString();
    }
}
