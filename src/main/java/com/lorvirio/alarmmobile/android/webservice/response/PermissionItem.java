/*
 * Pairs a permission id with a permission value id. Both are plain ints that stay 0 until their
 * setters run, and the empty constructor leaves them at that default.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class PermissionItem
{
    private int mPermissionId;
    private int mPermissionValueId;

    public PermissionItem()
    {
    }

    public int getPermissionId()
    {
        return mPermissionId;
    }

    public int getPermissionValueId()
    {
        return mPermissionValueId;
    }

    public void setPermissionId(int permissionId)
    {
        mPermissionId = permissionId;
    }

    public void setPermissionValueId(int permissionValueId)
    {
        mPermissionValueId = permissionValueId;
    }
}
