package com.microchip.core.util;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A HexValidator-like validator that only accepts an unsigned hexadecimal number ("0x...")
 * whose bit length lies between the minimum and maximum bit count.
 */
public class HexOnlyValidator extends AValidator implements IValidatorComparator
{

    /**
     * The "0x" prefix is required, so plain decimal input never matches. validate lower-cases its
     * input first, so "0X1F" is accepted. Surrounding whitespace is allowed.
     */
    private static final String HEX_REGEX = "0x([\\da-fA-F]+)";
    private static final Pattern hexPattern = Pattern.compile("^\\s*" + HEX_REGEX + "\\s*$");

    private Units setUnits;

    private Units currentUnits = Units.HEX;

    private int caretPosition = -1;

    private Integer maxBitCount = 32;
    private Integer minBitCount = 0;

    public enum Units
    {
        DECIMAL,
        HEX
    }

    /**
     * Instantiate a validator with default maxBitCount value (32).
     */
    public HexOnlyValidator()
    {
    }

    /**
     * Instantiate a validator with the specified maxBitCount value.
     *
     * @param validBitSize
     */
    public HexOnlyValidator(Integer validBitSize)
    {
        maxBitCount = validBitSize;
    }

    /**
     * Instantiate a validator with the specified maxBitCount string.
     *
     * @param validBitSize valid integer string for bit count value, or else the default (32) is set.
     */
    public HexOnlyValidator(String validBitSize)
    {
        // A null string keeps the default of 32, and an unparsable one sets 32.
        if (validBitSize != null)
        {
            try
            {
                maxBitCount = Integer.parseInt(validBitSize);
            }
            catch (NumberFormatException ex)
            {
                maxBitCount = 32;
            }
        }
    }

    /**
     * Input must not be null, since toLowerCase is called on it. The listeners check for null
     * first.
     */
    @Override
    public String validate(String input)
    {
        // Look for a hex numeric only
        // Will only accept a positive hex value (i.e, no "+" or "-" allowed for hex)
        input = input.toLowerCase();
        Matcher hexMatcher = hexPattern.matcher(input);
        if (hexMatcher.matches())
        {
            currentUnits = Units.HEX;
            BigInteger integer = new BigInteger(hexMatcher.group(1), 16);
            // Both limits are inclusive, and zero has bit length 0. With a maximum of 8, "0xFF" (8
            // bits) passes and "0x100" (9 bits) is rejected.
            if (integer.bitLength() > maxBitCount || integer.bitLength() < minBitCount)
            {
                System.out.println("Input more than " + maxBitCount + " :" + integer);
                return null;
            }
            // Leading zeros are dropped and digits are upper-cased: "0x0a" gives "0xA".
            return "0x" + integer.toString(16).toUpperCase();
        } else
        {
            System.out.println("Input was not an unsigned decimal or hexadecimal number: \"" + input + "\"");
            return null;
        }
    }

    @Override
    public String display(String value)
    {
        if (value == null)
        {
            return null;
        }
        String displayString = "";
        Matcher hexMatcher = hexPattern.matcher(value);

        // display does not lower-case, so "0X1F" fails to match here. It then yields an empty
        // string and leaves the caret position unchanged.
        if (hexMatcher.matches())
        {
            currentUnits = Units.HEX;
            try
            {
                BigInteger integer = new BigInteger(hexMatcher.group(1), 16);
                displayString = "0x" + integer.toString(16).toUpperCase();
            } catch (NumberFormatException ex)
            {
                // Invalid number, just display as is
                System.out.println("Invalid value (" + value + ") for hexadecimal field");
                displayString = value;
            }
            caretPosition = displayString.length();
        }

        return displayString;
    }

    @Override
    public int positionCaret()
    {
        return caretPosition;
    }

    /**
     *
     * @param s1
     * @param s2
     * @return null if either string is invalid; else, -1 if smaller, 0 if same, 1 if greater
     */
    @Override
    public Integer compareTo(String s1, String s2)
    {
        String n1 = validate(s1);
        String n2 = validate(s2);
        if (n1 == null)
        {
            return null;
        }
        if (n2 == null)
        {
            return null;
        }
        // validate() returns "0x"-prefixed hex strings
        BigInteger d1 = new BigInteger(n1.substring(2), 16);
        BigInteger d2 = new BigInteger(n2.substring(2), 16);
        return d1.compareTo(d2);
    }

    public void setUnits(Units units)
    {
        setUnits = units;
    }

    public void setMaxBitCount(int bitCount)
    {
        maxBitCount = bitCount;
    }

    public void setMinBitCount(int bitCount)
    {
        minBitCount = bitCount;
    }
}
