package com.microchip.core.util;

/**
 * Compares two inputs by their validated values.
 */
public interface IValidatorComparator {

    /**
     * @return null if either string is invalid; else, -1 if smaller, 0 if same, 1 if greater
     */
    Integer compareTo(String s1, String s2);
}
