package com.lorvirio.alarmmobile.android.util;

public class Converter {

    /**
     * Takes a byte array as input and calculates the little-endian 32-bit int
     * value starting at the position given.
     * 
     * @param theArray
     * @param firstBytePos
     */
    public static int intFromByteArray(byte[] theArray, int firstBytePos) {
        return intFromByteArray(theArray, firstBytePos, true);
    }

    /**
     * Takes a byte array as input and calculates the 32-bit int value starting
     * at the position given.
     * 
     * IMPORTANT: the lower 16-bit half is treated as an unsigned value before
     * the halves are combined
     * 
     * @param theArray
     * @param firstBytePos
     * @param littleEndianOrder
     */
    public static int intFromByteArray(byte[] theArray, int firstBytePos,
                                       boolean littleEndianOrder) {
        if (littleEndianOrder)
            return (shortFromByteArray(theArray, firstBytePos, littleEndianOrder) & 0xFFFF)
                    + shortFromByteArray(theArray, firstBytePos + 2,
                            littleEndianOrder) * 256 * 256;
        else
            return shortFromByteArray(theArray, firstBytePos, littleEndianOrder)
                    * 256 * 256
                    + (shortFromByteArray(theArray, firstBytePos + 2,
                            littleEndianOrder) & 0xFFFF);
    }

    /**
     * Takes a byte array as input and calculates the 16-bit short value
     * starting at the position given.
     * 
     * 
     * IMPORTANT: all byte values converted to unsigned !
     * 
     * @param theArray
     * @param firstBytePos
     * @param littleEndianOrder
     *            - for Intel chips - littleEndian should be true
     */
    private static short shortFromByteArray(byte[] theArray, int firstBytePos,
                                            boolean littleEndianOrder) {
        if (littleEndianOrder)
            return (short)((theArray[firstBytePos] & 0x00FF) + ((theArray[firstBytePos + 1] & 0x00FF) * 256));
        else
            return (short)(((theArray[firstBytePos] & 0x00FF) * 256) + (theArray[firstBytePos + 1] & 0x00FF));
    }
}
