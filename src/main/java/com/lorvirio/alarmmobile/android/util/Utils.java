package com.lorvirio.alarmmobile.android.util;

public class Utils 
{
  
	/**
	 * Test whether an array of Booleans are all false.
	 * @param boolArray Array of Boolean to test.
	 * @return True if all booleans are false.
	 */
	public static boolean areAllFalse(boolean[] boolArray)
    {
        for(boolean b : boolArray) if(b) return false;
        return true;
    }
}
