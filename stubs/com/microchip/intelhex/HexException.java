// Stand-in for the maker's Intel HEX library, which cannot be had: a small working replacement.
package com.microchip.intelhex;

/**
 * A file that is not well-formed Intel HEX.
 */
public class HexException extends Exception {

    public HexException(String message) {
        super(message);
    }
}
