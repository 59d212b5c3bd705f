/*
 * Holds one lock's id, name, status and two capability flags from a web service response, and
 * compares two locks on all five of those fields.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class LockItem
{
    private int mLockId;
    private String mLockName;
    private int mLockStatus;
    private boolean mSupportsRemoteLocking;
    private boolean mIsSecurelyEnrolled;
    public int getLockId()
    {
        return mLockId;
    }
    public String getLockName()
    {
        return mLockName;
    }
    public int getLockStatus()
    {
        return mLockStatus;
    }
    public boolean supportsRemoteLocking()
    {
        return mSupportsRemoteLocking;
    }
    public boolean isSecurelyEnrolled()
    {
        return mIsSecurelyEnrolled;
    }
    public void setLockId(int lockId)
    {
        mLockId = lockId;
    }
    public void setLockName(String lockName)
    {
        mLockName = lockName;
    }
    public void setLockStatus(int lockStatus)
    {
        mLockStatus = lockStatus;
    }
    public void setSupportsRemoteLocking(boolean supportsRemoteLocking)
    {
        mSupportsRemoteLocking = supportsRemoteLocking;
    }
    public void setIsSecurelyEnrolled(boolean isSecurelyEnrolled)
    {
        mIsSecurelyEnrolled = isSecurelyEnrolled;
    }

    /**
     * Takes a LockItem rather than an Object, so it applies only when the argument is typed as
     * LockItem; a null argument gives false and the same reference gives true.
     */
    public boolean equals(LockItem lockitem)
    {
        boolean isEqual;

        if(lockitem == null)
        {
            isEqual = false;
        }
        else
        {
            if(this == lockitem)
            {
                isEqual = true;
            }
            else
            {
                // Every stored field must match. The name is compared only once the ids are equal,
                // and a null name on this item then throws NullPointerException.
                isEqual = getLockId() == lockitem.getLockId() &&
                    getLockName().equals(lockitem.getLockName()) &&
                    getLockStatus() == lockitem.getLockStatus() &&
                    supportsRemoteLocking() == lockitem.supportsRemoteLocking() &&
                    isSecurelyEnrolled() == lockitem.isSecurelyEnrolled();
            }
        }

        return isEqual;

    }
}
