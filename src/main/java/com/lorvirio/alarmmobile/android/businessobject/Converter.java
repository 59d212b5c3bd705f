/*
 * Stateless static helpers: one maps an arming command type to the arming state it leads to, and
 * the other copies a list of Boolean values into a primitive array.
 */
package com.lorvirio.alarmmobile.android.businessobject;

import java.util.List;

/**
 * Arming helpers: maps an arming command type to the arming state it leads to, and turns the
 * checked states of a dialog list into the array the dialog needs.
 */
public class Converter {

    /**
     * Arming command types (the base value, without the option bits 4, 8 and 16): 0 arm stay,
     * 1 arm away, 2 disarm, 3 night arm. Arming states: 1 disarmed, 2 armed stay, 3 armed away,
     * 4 armed night.
     *
     * Callers strip the option bits first (commandType & ~0x1c). Any other value gives 0, which
     * the screens treat as an unknown state.
     */
    public static int desiredArmingStateFromArmingCommandType(int armingCommandType) {
        switch (armingCommandType) {
            case 0:
                return 2;
            case 1:
                return 3;
            case 2:
                return 1;
            case 3:
                return 4;
            default:
                // Values that still carry option bits also end here, e.g. 4 (base 0 plus bit 4)
                // gives 0 rather than 2.
                return 0;
        }
    }

    /**
     * A null element counts as false.
     */
    public static boolean[] toPrimitiveArray(List<Boolean> booleans) {
        // The array has the list's length, so a null list throws NullPointerException at size().
        final boolean[] retVal = new boolean[booleans.size()];

        for (int i = 0; i < retVal.length; i++) {
            final Boolean value = booleans.get(i);
            // The null check comes first because unboxing a null Boolean would throw
            // NullPointerException.
            retVal[i] = value != null && value.booleanValue();
        }

        return retVal;
    }
}
