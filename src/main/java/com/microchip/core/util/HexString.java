package com.microchip.core.util;

/**
 * Class to convert a string containing a hex number (eg., "0x...") into a string containing a decimal number.
 * <pre>
 * For example:
 *  System.out.println(HexString.getDecimalString("0x18"));   // OUTPUTS 24
 *  System.out.println(HexString.getDecimalString("  0x18 ")); // OUTPUTS 24
 * </pre>
 *
 */
public class HexString {

    /**
     * String value in the input string which signifies the start of a hexadecimal numeral.
     */
    private static final String HEX_PREFIX = "0x";

    /**
     * The prefix is expected at the start, since the first two characters are dropped: "0x18"
     * gives "24". Values above Long.MAX_VALUE throw NumberFormatException.
     */
    public static String getDecimalString(String hexString) {
        hexString = hexString.trim();
        if (hexString.contains(HEX_PREFIX)) {
            long i = Long.parseLong(hexString.substring(HEX_PREFIX.length()), 16);
            return Long.toString(i);
        }
        // No HEX_PREFIX so return the original (trimmed) string.
        return hexString;
    }

}
