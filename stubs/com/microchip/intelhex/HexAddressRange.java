// Stand-in for the maker's Intel HEX library, which cannot be had: a small working replacement.
package com.microchip.intelhex;

/**
 * A run of consecutive addresses that a hex file holds data for.
 */
public class HexAddressRange {

    private final long startingAddress;
    private final long range;

    HexAddressRange(long startingAddress, long range) {
        this.startingAddress = startingAddress;
        this.range = range;
    }

    public long getStartingAddress() {
        return startingAddress;
    }

    public long getRange() {
        return range;
    }
}
