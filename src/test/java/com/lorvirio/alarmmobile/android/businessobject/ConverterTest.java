/*
 * Checks Converter's mapping from each arming command to the arming state it leads to, and its
 * unboxing of a Boolean list into a boolean array.
 */
package com.lorvirio.alarmmobile.android.businessobject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ConverterTest {

    @Test
    public void armingCommandGivesTheStateItLeadsTo() {
        // Commands: 0 stay, 1 away, 2 disarm, 3 night. States: 1 disarmed, 2 stay, 3 away, 4 night.
        assertEquals(2, Converter.desiredArmingStateFromArmingCommandType(0));
        assertEquals(3, Converter.desiredArmingStateFromArmingCommandType(1));
        assertEquals(1, Converter.desiredArmingStateFromArmingCommandType(2));
        assertEquals(4, Converter.desiredArmingStateFromArmingCommandType(3));
        // An option bit left on is not a known command: the unknown state.
        assertEquals(0, Converter.desiredArmingStateFromArmingCommandType(1 | 8));
    }

    @Test
    public void checkedStatesBecomeAPrimitiveArray() {
        // A null element becomes false, just as FALSE does.
        assertArrayEquals(new boolean[] {true, false, false},
                Converter.toPrimitiveArray(Arrays.asList(Boolean.TRUE, Boolean.FALSE, null)));
    }
}
