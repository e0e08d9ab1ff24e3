/*
 * Checks two text conversion helpers with JUnit 5: one turns 0x-prefixed hex text into decimal
 * text, and the other shows a time in seconds in a fitting unit and reads such text back to
 * seconds.
 */
package com.microchip.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConversionsTest {

    @Test
    void hexStringGivesTheDecimalOfAPrefixedNumberAndLeavesOtherTextTrimmed() {
        // 0x18 is 1*16+8 = 24, and surrounding spaces are dropped first; text without the prefix
        // comes back only trimmed.
        assertEquals("24", HexString.getDecimalString("0x18"));
        assertEquals("24", HexString.getDecimalString("  0x18 "));
        assertEquals("42", HexString.getDecimalString(" 42 "));
    }

    @Test
    void timeIsShownInTheLargestUnitThatReachesOne() {
        // Units step by 1000 from s down to ns, and zero or negative times end in ns, so -0.5 s
        // shows as -5.0E8 ns.
        assertEquals("2.5 s", TimeSliceDisplay.getDoubleToStringTime(2.5, 3));
        assertEquals("1.0 s", TimeSliceDisplay.getDoubleToStringTime(1, 3));
        assertEquals("2.5 ms", TimeSliceDisplay.getDoubleToStringTime(0.0025, 3));
        assertEquals("1.0 ms", TimeSliceDisplay.getDoubleToStringTime(0.001, 3));
        assertEquals("2.5 us", TimeSliceDisplay.getDoubleToStringTime(2.5e-6, 3));
        assertEquals("1.0 us", TimeSliceDisplay.getDoubleToStringTime(1e-6, 3));
        assertEquals("2.5 ns", TimeSliceDisplay.getDoubleToStringTime(2.5e-9, 3));
        assertEquals("0.0 ns", TimeSliceDisplay.getDoubleToStringTime(0, 3));
        assertEquals("-5.0E8 ns", TimeSliceDisplay.getDoubleToStringTime(-0.5, 3));
    }

    @Test
    void timeIsRoundedToThePrecisionAndAtLeastOneDecimal() {
        // The second argument caps the decimals, trailing zeros go but one stays, so 1.26 at 0
        // gives 1.3, and 999.9996 rounds to 1000.0 s.
        assertEquals("1.235 s", TimeSliceDisplay.getDoubleToStringTime(1.23456, 3));
        assertEquals("1.23 ms", TimeSliceDisplay.getDoubleToStringTime(0.00123456, 2));
        assertEquals("1.3 s", TimeSliceDisplay.getDoubleToStringTime(1.26, 0));
        assertEquals("1000.0 s", TimeSliceDisplay.getDoubleToStringTime(999.9996, 3));
    }

    @Test
    void shownTimeReadsBackInSeconds() {
        for (double seconds : new double[] {2.5, 0.0025, 2.5e-6, 2.5e-9}) {
            String shown = TimeSliceDisplay.getDoubleToStringTime(seconds, 3);
            // Each shown value must parse back to within a billionth of itself.
            assertEquals(seconds, TimeSliceDisplay.getStringToDoubleTimeSecs(shown, 12), seconds * 1e-9, shown);
        }
        assertEquals(0.0012345, TimeSliceDisplay.getStringToDoubleTimeSecs("1.2345 ms", 4));
        assertEquals(0.0025, TimeSliceDisplay.getStringToDoubleTimeSecs("2.5 ms", 3));
        assertEquals(2.5e-6, TimeSliceDisplay.getStringToDoubleTimeSecs("2.5 us", 3));
        // Text without a unit, or with an unknown one, reads as 0.0 seconds.
        assertEquals(0.0, TimeSliceDisplay.getStringToDoubleTimeSecs("12", 3));
        assertEquals(0.0, TimeSliceDisplay.getStringToDoubleTimeSecs("1.5 xx", 3));
    }
}
