/*
 * Checks that RangeSeekBar clamps each selected value into the range given to setRangeValues, and
 * that it keeps the maximum from falling below the minimum.
 */
package com.lorvirio.alarmmobile.android.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {

    @Test
    public void selectedValuesStayInTheRangeAndInOrder() {
        RangeSeekBar<Integer> bar = new RangeSeekBar<Integer>(RuntimeEnvironment.getApplication());
        bar.setRangeValues(50, 90);

        // 40 and 95 lie outside 50 to 90 and are clamped to its ends.
        bar.setSelectedMinValue(40);
        bar.setSelectedMaxValue(95);
        assertEquals(Integer.valueOf(50), bar.getSelectedMinValue());
        assertEquals(Integer.valueOf(90), bar.getSelectedMaxValue());

        bar.setSelectedMinValue(70);
        // Setting the maximum to 60, below the current minimum of 70, leaves the maximum at 70,
        // equal to the minimum, and the two are not swapped.
        bar.setSelectedMaxValue(60);
        assertEquals(Integer.valueOf(70), bar.getSelectedMinValue());
        assertEquals(Integer.valueOf(70), bar.getSelectedMaxValue());
    }
}
