package com.microchip.core.util;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validator for a signed or unsigned decimal or unsigned hex number.
 * Integers that require more bits than validBitCount are invalid.
 */
public class HexValidator extends AValidator implements IValidatorComparator {

    protected static final String HEX_REGEX = "0x([\\da-fA-F]+)";
    protected static final String DECIMAL_REGEX = "[+-]?(\\d+)";
    protected static final Pattern hexPattern = Pattern.compile("^\\s*"+HEX_REGEX+"\\s*$");
    /**
     * The outer group makes group(1) the whole signed number, so the sign is kept: "-5" parses as
     * -5.
     */
    protected static final Pattern decimalPattern = Pattern.compile("^\\s*("+DECIMAL_REGEX+")\\s*$");

    protected Units setUnits;

    protected Units currentUnits = Units.HEX;

    protected int caretPosition = -1;

    /**
     * The default of 2 bits accepts 0 to 3 and -4 to -1.
     */
    protected Integer validBitCount = 2;
    
    public enum Units {
        DECIMAL, HEX
    }

    /**
     * Instantiate a validator with default validBitCount value (2).
     */
    public HexValidator() {
    }

    /**
     * Instantiate a validator with the specified validBitCount value.
     * @param validBitSize 
     */
    public HexValidator(Integer validBitSize) {
        validBitCount = validBitSize;
    }

    /**
     * Instantiate a validator with the specified validBitCount string.
     * @param validBitSize valid integer string for bit count value, or else the default (2) is set.
     */
    public HexValidator(String validBitSize) {
        // A null or unparsable string keeps the default of 2.
        if (validBitSize != null) {
            try {
                validBitCount = Integer.parseInt(validBitSize);
            } catch (NumberFormatException ex) {
            }
        }
    }

    /**
     * Both forms come back as a decimal string, e.g. "0x1F" gives "31", and display turns it back.
     * Null input throws from toLowerCase.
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
            // The limit is inclusive: with 22 bits, 4194303 passes and 4194304 fails. Negatives
            // are measured without the sign, so -5 needs 3 bits.
            if(integer.bitLength() > validBitCount) {
                System.out.println("Input "+integer+"has too many bits ("+validBitCount+"): "+ integer.bitCount());
                return null;
            }
            return integer.toString();
        } else {
            Matcher decimalMatcher = decimalPattern.matcher(input);
            if (decimalMatcher.matches()) {
                currentUnits = Units.DECIMAL;
                BigInteger integer = new BigInteger(decimalMatcher.group(1));
                if (integer.bitLength() > validBitCount) {
                    System.out.println("Input " + integer + "has too many bits (" + validBitCount + "): " + integer.bitCount());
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

    /**
     * Expects the decimal string that validate returns. It is shown in the units of the last
     * validated input unless setUnits forces one, so "31" in HEX shows "0x1F". Text that does not
     * parse is shown unchanged, and the caret goes to the end.
     */
    @Override
    public String display(String value) {
        if (value == null) {
            return null;
        }
        String displayString;
        
        if (setUnits != null) {
            currentUnits = setUnits;
        }
        
        try {
            switch (currentUnits) {
                case DECIMAL:
                    BigInteger integer = new BigInteger(value);
                    displayString = integer.toString();
                    break;
                case HEX:
                    integer = new BigInteger(value);
                    displayString = "0x"+(integer.toString(16)).toUpperCase();
                    break;
                default:
                    System.out.println("Unexpected units: " + setUnits.name());
                    displayString = value;
                    break;
            }
        } catch (NumberFormatException ex) {
            // Invalid number, just display as is
            System.out.println("Invalid value (" + value + ") for hexadecimal field");
            displayString = value;
        }
        caretPosition = displayString.length();
        return displayString;
    }

    @Override
    public int positionCaret() {
        return caretPosition;
    }

    /**
     *
     * @param s1
     * @param s2
     * @return null if either string is invalid; else, -1 if smaller, 0 if same, 1 if greater
     */
    @Override
    public Integer compareTo(String s1, String s2) {
        String n1 = validate(s1);
        String n2 = validate(s2);
        if (n1 == null) {
            return null;
        }
        if (n2 == null) {
            return null;
        }
        // validate yields decimal strings, so these parse in base 10.
        BigInteger d1 = new BigInteger(n1);
        BigInteger d2 = new BigInteger(n2);
        return d1.compareTo(d2);
    }

    public void setUnits(Units units) {
        setUnits = units;
    }

    public void setValidCount(Integer bitSize) {
        validBitCount = bitSize;
    }
}
