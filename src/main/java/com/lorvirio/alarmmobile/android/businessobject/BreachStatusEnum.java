/*
 * Static checks on an int breach status where only 1, 2 and 3 are valid. Status 2 counts as both
 * inside the fence and outside the beacon, and any other value makes every predicate return false.
 */
package com.lorvirio.alarmmobile.android.businessobject;

public class BreachStatusEnum
{
    public static boolean isValidStatus(int status)
    {
        switch(status)
        {
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    public static boolean isInsideFence(int status)
    {
        return status == 1 ||
               status == 2;
    }

    public static boolean isOutsideFence(int status)
    {
        return status == 3;
    }

    public static boolean isInsideBeacon(int status)
    {
        return status == 1;
    }

    public static boolean isOutsideBeacon(int status)
    {
        return status == 2 ||
               status == 3;
    }
}
