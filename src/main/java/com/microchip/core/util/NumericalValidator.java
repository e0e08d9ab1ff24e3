package com.microchip.core.util;

import java.math.BigInteger;
import java.util.regex.Matcher;

/**
 * A HexValidator whose validBitCount is used as the maximum numeric value instead of a bit count.
 */
public class NumericalValidator extends HexValidator {

    /**
     * validBitCount is compared against the value itself, not its bit length. With 255, "0xFF" and
     * "255" pass and "256" fails. With the inherited default of 2, only values up to 2 pass. Only
     * an upper limit is checked, and the output stays a decimal string.
     */
    @Override
    public String validate(String input) {
        // Look for a signed or unsigned decimal or a hex numeric
        // Will only accept a positive hex value (i.e, no "+" or "-" allowed for hex)
        input = input.toLowerCase();
        Matcher hexMatcher = hexPattern.matcher(input);
        if (hexMatcher.matches()) {
            currentUnits = Units.HEX;
            BigInteger integer = new BigInteger(hexMatcher.group(1),16);
            if(integer.compareTo(BigInteger.valueOf(validBitCount))> 0) {
                System.out.println("Input "+integer+"has too many bits ("+validBitCount+"): "+ integer.bitCount());
                return null;
            }
            return integer.toString();
        } else {
            Matcher decimalMatcher = decimalPattern.matcher(input);
            if (decimalMatcher.matches()) {
                currentUnits = Units.DECIMAL;
                BigInteger integer = new BigInteger(decimalMatcher.group(1));
                if(integer.compareTo(BigInteger.valueOf(validBitCount)) > 0) {
                    System.out.println("Input "+integer+"has too many bits ("+validBitCount+"): "+ integer.bitCount());
                    return null;
                }
                return integer.toString();
            }
            else {
                System.out.println("Input was not an unsigned decimal or hexadecimal number: \"" + input + "\"");
                return null;
            }
        }
    }
}
