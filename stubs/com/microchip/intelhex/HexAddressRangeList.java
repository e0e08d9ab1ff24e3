// Stand-in for the maker's Intel HEX library, which cannot be had: a small working replacement.
package com.microchip.intelhex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

/**
 * Lists the address ranges of a hex file, in address order.
 */
public class HexAddressRangeList {

    public static HexAddressRange[] getList(File file) throws IOException, HexException {
        SortedMap<Long, Byte> image = HexFile.read(file);
        List<HexAddressRange> ranges = new ArrayList<>();
        long start = -1;
        long next = -1;
        for (Map.Entry<Long, Byte> entry : image.entrySet()) {
            if (entry.getKey() != next) {
                if (start >= 0) {
                    ranges.add(new HexAddressRange(start, next - start));
                }
                start = entry.getKey();
            }
            next = entry.getKey() + 1;
        }
        if (start >= 0) {
            ranges.add(new HexAddressRange(start, next - start));
        }
        return ranges.toArray(new HexAddressRange[0]);
    }
}
