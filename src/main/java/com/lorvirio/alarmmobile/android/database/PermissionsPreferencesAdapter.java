/*
 * Holds a PermissionsManager alongside a private preferences file and, through PermissionsAdapter,
 * lets callers wipe both.
 */
package com.lorvirio.alarmmobile.android.database;

import android.content.Context;

import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;

/**
 * Persists user permissions.
 */
public class PermissionsPreferencesAdapter extends BasePreferencesAdapter implements PermissionsAdapter
{
    private PermissionsManager mPermissionsManager;

    public PermissionsPreferencesAdapter(Context context)
    {
        super(context.getSharedPreferences("PERMISSIONS_PREFERENCE_KEY", Context.MODE_PRIVATE));
    }

    /**
     * Clears permission data.
     */
    @Override
    public synchronized void clearPermissions()
    {
        // Reuses an existing manager by emptying it instead of replacing it.
        if (mPermissionsManager == null)
        {
            mPermissionsManager = new PermissionsManager();
        }
        else
        {
            mPermissionsManager.clear();
        }

        // Removes every key in this adapter's preferences file.
        super.clear();
    }
}
