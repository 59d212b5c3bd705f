/*
 * Maps permission ids to level codes. A value of 1 grants read only, and 2 grants read and write.
 * A missing id or any other value grants neither. addPermission overwrites an earlier value for
 * the same id.
 */
package com.lorvirio.alarmmobile.android.businessobject;

import java.util.HashMap;

public class PermissionsManager
{
    private HashMap<Integer, Integer> mPermissions;

    public PermissionsManager()
    {
        mPermissions = new HashMap<Integer, Integer>();
    }

    public void addPermission(int permissionId, int permissionValue)
    {
        mPermissions.put(Integer.valueOf(permissionId), Integer.valueOf(permissionValue));
    }

    public void clear()
    {
        mPermissions.clear();
    }

    /**
     * For example, an id stored with 2 returns true here and in hasWritePermissions, while 1
     * returns true only here.
     */
    public boolean hasReadPermissions(int permissionId)
    {
        Integer permissionValue = mPermissions.get(Integer.valueOf(permissionId));

        if(permissionValue != null)
        {
            switch(permissionValue.intValue())
            {
                case 1:
                case 2:
                    return true;
            }
        }

        return false;
    }

    public boolean hasWritePermissions(int permissionId)
    {
        Integer permissionValue = mPermissions.get(Integer.valueOf(permissionId));

        if(permissionValue != null)
        {
            switch(permissionValue.intValue())
            {
                case 2:
                    return true;
            }
        }

        return false;
    }
}
