/*
 * Checks the input validators with JUnit 5: each validate call returns the accepted text in a
 * normal form, or null when the input is refused.
 */
package com.microchip.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ValidatorsTest {

    @Test
    void hexValidatorTakesDecimalOrHexUpToTheBitLimitInclusive() {
        // With 8 bits the largest value is 255, so 0x100 and 256 are refused; a leading plus is
        // dropped, a minus before hex is refused, and a comma makes the text invalid.
        HexValidator eightBits = new HexValidator(8);
        assertEquals("255", eightBits.validate("0xFF"));
        assertEquals("31", eightBits.validate(" 0x1f "));
        assertEquals("255", eightBits.validate("255"));
        assertEquals("12", eightBits.validate("+12"));
        assertNull(eightBits.validate("0x100"));
        assertNull(eightBits.validate("256"));
        assertNull(eightBits.validate("-0x5"));
        assertNull(eightBits.validate("0x1,2"));
        // A string that is no number keeps the default of 2 bits: 0 to 3.
        HexValidator byDefault = new HexValidator("many");
        assertEquals("3", byDefault.validate("3"));
        assertNull(byDefault.validate("4"));
    }

    @Test
    void hexValidatorMeasuresNegativeDecimalsWithoutTheSign() {
        HexValidator threeBits = new HexValidator(3);
        // With 3 bits, -8 still passes while -9 is refused.
        assertEquals("-5", threeBits.validate("-5"));
        assertEquals("-8", threeBits.validate("-8"));
        assertNull(threeBits.validate("-9"));
    }

    @Test
    void hexOnlyValidatorNeedsThePrefixKeepsBothBitLimitsAndGivesTheNormalForm() {
        HexOnlyValidator validator = new HexOnlyValidator(8);
        // The normal form has a lower-case 0x, upper-case digits and no leading zeros; the prefix
        // may be upper case but must be there and be followed by digits.
        assertEquals("0xA", validator.validate("0x0a"));
        assertEquals("0x1F", validator.validate(" 0X1f "));
        assertEquals("0xFF", validator.validate("0xFF"));
        assertNull(validator.validate("0x100"));
        assertNull(validator.validate("10"));
        assertNull(validator.validate("0x"));
        assertNull(validator.validate("0x1,2"));
        // A minimum of 4 bits refuses 0x7, which fits in 3 bits, and admits 0x8.
        validator.setMinBitCount(4);
        assertNull(validator.validate("0x7"));
        assertEquals("0x8", validator.validate("0x8"));
    }

    @Test
    void numericalValidatorLimitsTheValueNotTheBits() {
        NumericalValidator validator = new NumericalValidator();
        // The count caps the value, inclusive, in decimal or hex; both spellings of 2^32 are
        // refused too.
        validator.setValidCount(10);
        assertEquals("10", validator.validate("0xA"));
        assertEquals("10", validator.validate("10"));
        assertNull(validator.validate("11"));
        assertNull(validator.validate("0xB"));
        assertNull(validator.validate("ten"));
        assertNull(validator.validate("4294967296"));
        assertNull(validator.validate("0x100000000"));
    }

    @Test
    void ipValidatorGivesTheNormalFormOrNull() {
        IPValidator validator = new IPValidator();
        // Spaces are trimmed and leading zeros in each part dropped; a part over 255, three parts,
        // letters or null give null.
        assertEquals("127.0.0.1", validator.validate(" 127.000.0.01 "));
        assertEquals("255.255.255.255", validator.validate("255.255.255.255"));
        assertNull(validator.validate("256.1.1.1"));
        assertNull(validator.validate("1.2.3"));
        assertNull(validator.validate("a.b.c.d"));
        assertNull(validator.validate("1.2.3.1000"));
        assertNull(validator.validate(null));
    }
}
