/*
 * Checks Utilities against fixed values: under a second truncates to 0:00, the hours field appears
 * from one hour on, and a quarter of 240,000 ms converts both ways.
 */
package com.TortaLin.edsheeranmusic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {

    private final Utilities utils = new Utilities();

    @Test
    public void timesPercentagesAndBack() {
        assertEquals("0:00", utils.milliSecondsToTimer(999));
        assertEquals("4:05", utils.milliSecondsToTimer(245_000));
        assertEquals("1:02:03", utils.milliSecondsToTimer(3_723_000));
        assertEquals(25, utils.getProgressPercentage(60_000, 240_000));
        assertEquals(60_000, utils.progressToTimer(25, 240_000));
        assertEquals(3_600_000, utils.progressToTimer(50, 7_200_000));
    }
}
