package coretestsupport;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * The test images and what src/test/resources/image8bit.hex holds, placed in memory maps of the
 * 8-bit default sizes (program 0x8000, EEPROM 0x100, configuration words 0xE).
 */
public final class Images {

    private Images() {
    }

    public static String path(String resource) {
        try {
            return Path.of(Images.class.getResource("/" + resource).toURI()).toString();
        } catch (URISyntaxException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Program data: 96 bytes at 0x800 and 32 at 0x1000, each counting 0x03 up in steps of 7. */
    public static byte[] program() {
        byte[] memory = erased(0x8000);
        for (int i = 0; i < 96; i++) {
            memory[0x800 + i] = (byte) (3 + 7 * i);
        }
        for (int i = 0; i < 32; i++) {
            memory[0x1000 + i] = (byte) (3 + 7 * i);
        }
        return memory;
    }

    /** EEPROM: 0x10..0x1F at 0xF00000. */
    public static byte[] eeprom() {
        byte[] memory = erased(0x100);
        for (int i = 0; i < 16; i++) {
            memory[i] = (byte) (0x10 + i);
        }
        return memory;
    }

    /** Configuration words at 0x300000. */
    public static byte[] config() {
        return HexFormat.of().parseHex("002A1F3F008185000FC00FE00F40");
    }

    public static byte[] erased(int size) {
        byte[] memory = new byte[size];
        Arrays.fill(memory, (byte) 0xFF);
        return memory;
    }
}
