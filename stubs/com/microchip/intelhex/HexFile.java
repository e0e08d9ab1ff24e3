// Stand-in for the maker's Intel HEX library, which cannot be had: a small working replacement.
package com.microchip.intelhex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Reads an Intel HEX file: data, end-of-file, extended segment and extended linear address
 * records, each checked against its checksum.
 */
public class HexFile {

    /**
     * The bytes of the file from the starting address over length bytes; addresses the file holds
     * no data for read 0xFF.
     */
    public static byte[] getData(File file, int startingAddress, int length) throws IOException, HexException {
        SortedMap<Long, Byte> image = read(file);
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = image.getOrDefault((long) startingAddress + i, (byte) 0xFF);
        }
        return data;
    }

    static SortedMap<Long, Byte> read(File file) throws IOException, HexException {
        SortedMap<Long, Byte> image = new TreeMap<>();
        long base = 0;
        for (String line : Files.readAllLines(file.toPath())) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            byte[] record = parseRecord(line);
            int count = record[0] & 0xFF;
            int address = ((record[1] & 0xFF) << 8) | (record[2] & 0xFF);
            int type = record[3] & 0xFF;
            switch (type) {
                case 0x00:
                    for (int i = 0; i < count; i++) {
                        image.put(base + address + i, record[4 + i]);
                    }
                    break;
                case 0x01:
                    return image;
                case 0x02:
                    base = (((record[4] & 0xFF) << 8) | (record[5] & 0xFF)) << 4;
                    break;
                case 0x04:
                    base = ((long) (((record[4] & 0xFF) << 8) | (record[5] & 0xFF))) << 16;
                    break;
                default:
                    // Start address records (03, 05) hold no data.
                    break;
            }
        }
        throw new HexException("No end-of-file record");
    }

    /**
     * The bytes of one record line (":" then count, address, type, data, checksum in hex).
     */
    static byte[] parseRecord(String line) throws HexException {
        if (!line.startsWith(":") || line.length() < 11 || line.length() % 2 == 0) {
            throw new HexException("Not a hex record: " + line);
        }
        byte[] record = new byte[(line.length() - 1) / 2];
        int sum = 0;
        try {
            for (int i = 0; i < record.length; i++) {
                record[i] = (byte) Integer.parseInt(line.substring(1 + 2 * i, 3 + 2 * i), 16);
                sum += record[i];
            }
        } catch (NumberFormatException ex) {
            throw new HexException("Not a hex record: " + line);
        }
        if ((record[0] & 0xFF) + 5 != record.length || (sum & 0xFF) != 0) {
            throw new HexException("Bad record length or checksum: " + line);
        }
        return record;
    }
}
