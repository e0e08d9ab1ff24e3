/*
 * Checks text typed as an IPv4 address and rebuilds it octet by octet from the regex groups.
 * display stores a caret position that positionCaret then reports, so positionCaret gives -1 until
 * display has run once with a non-null value.
 */
package com.microchip.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validator for a dotted IPv4 address: four decimal octets 0 to 255, surrounding whitespace
 * allowed. The normal form drops leading zeros, so " 127.000.0.01 " gives "127.0.0.1".
 */
public class IPValidator extends AValidator {

    /**
     * Three digits per octet still lets values such as 999 through, so validate checks the 0 to
     * 255 range itself.
     */
    private static final Pattern ipPattern = Pattern.compile("^\\s*(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\s*$");

    private int caretPosition = -1;

    /**
     * Null input gives null.
     */
    @Override
    public String validate(String input) {
        if (input == null) {
            return null;
        }
        Matcher ipMatcher = ipPattern.matcher(input);
        if (!ipMatcher.matches()) {
            System.out.println("Input was not an IPv4 address: \"" + input + "\"");
            return null;
        }
        StringBuilder address = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            // parseInt drops leading zeros: the group "007" becomes 7, and at most three digits
            // cannot overflow an int.
            int octet = Integer.parseInt(ipMatcher.group(i));
            if (octet > 255) {
                System.out.println("Octet out of range (0-255): " + octet);
                return null;
            }
            // A dot goes before every octet except the first.
            address.append(i > 1 ? "." : "").append(octet);
        }
        return address.toString();
    }

    @Override
    public String display(String value) {
        if (value == null) {
            return null;
        }
        caretPosition = value.length();
        return value;
    }

    @Override
    public int positionCaret() {
        return caretPosition;
    }
}
