// Stand-in for an 8-bit (PIC16/PIC18) device running the bootloader, reached over UART or I2C.
package standins;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers the bootloader frames of the README ("Bootloader protocol", 8-bit). Flash, EEPROM and
 * configuration words live in one sparse map by byte address; an absent byte reads as erased 0xFF.
 */
public class Bootloader8bitDevice {

    public static final int HEADER_LENGTH = 9;
    public static final int ERASE_ROW_SIZE = 64;
    public static final int WRITE_BLOCK_SIZE = 32;
    public static final int DEVICE_ID = 0x30D0;
    public static final int USER_ID = 0x12345678;
    static final byte SYNC = 0x55;

    static final int READ_VERSION = 0x00;
    static final int WRITE_FLASH = 0x02;
    static final int ERASE_FLASH = 0x03;
    static final int WRITE_EEPROM = 0x05;
    static final int WRITE_CONFIG = 0x07;
    static final int CHECKSUM = 0x08;
    static final int RESET = 0x09;

    private final Map<Integer, Byte> memory = new HashMap<>();
    private final boolean pic16;
    private final boolean badChecksum;
    private boolean reset = false;
    private String lastAction = "";

    public Bootloader8bitDevice() {
        this(false, false);
    }

    /**
     * @param pic16 addresses in frames are word addresses (byte address = address * 2)
     * @param badChecksum the checksum answer is one more than the true sum
     */
    public Bootloader8bitDevice(boolean pic16, boolean badChecksum) {
        this.pic16 = pic16;
        this.badChecksum = badChecksum;
    }

    /**
     * A device set up from the system properties standin.pic16 and standin.badChecksum ("true").
     */
    public static Bootloader8bitDevice fromSystemProperties() {
        return new Bootloader8bitDevice(Boolean.getBoolean("standin.pic16"), Boolean.getBoolean("standin.badChecksum"));
    }

    /**
     * True when the command carries `length` data bytes after the header.
     */
    public static boolean carriesData(int command) {
        return command == WRITE_FLASH || command == WRITE_EEPROM || command == WRITE_CONFIG;
    }

    /**
     * Handles one frame without the UART sync byte and returns the reply without the sync byte:
     * the 9 header bytes, then the answer. Reset gives an empty reply.
     */
    public synchronized byte[] handle(byte[] frame) {
        if (frame.length < HEADER_LENGTH) {
            lastAction = "short frame of " + frame.length + " bytes ignored";
            return new byte[0];
        }
        int command = frame[0] & 0xFF;
        int length = (frame[1] & 0xFF) | (frame[2] & 0xFF) << 8;
        boolean keyOk = (frame[3] & 0xFF) == 0x55 && (frame[4] & 0xFF) == 0xAA;
        long frameAddress = (frame[5] & 0xFFL) | (frame[6] & 0xFFL) << 8 | (frame[7] & 0xFFL) << 16 | (frame[8] & 0xFFL) << 24;
        int address = (int) (pic16 ? frameAddress * 2 : frameAddress);
        byte[] header = Arrays.copyOf(frame, HEADER_LENGTH);

        if (!keyOk) {
            lastAction = String.format("command 0x%02X with a wrong unlock key", command);
            return reply(header, (byte) 0xFF);
        }
        switch (command) {
            case READ_VERSION:
                lastAction = "read version";
                return reply(header, version());
            case WRITE_FLASH:
            case WRITE_EEPROM:
            case WRITE_CONFIG:
                if (frame.length < HEADER_LENGTH + length) {
                    lastAction = String.format("write 0x%02X at 0x%X: %d of %d data bytes", command, address, frame.length - HEADER_LENGTH, length);
                    return reply(header, (byte) 0xFF);
                }
                for (int i = 0; i < length; i++) {
                    memory.put(address + i, frame[HEADER_LENGTH + i]);
                }
                String what = command == WRITE_FLASH ? "flash" : command == WRITE_EEPROM ? "EEPROM" : "config";
                lastAction = String.format("write %s 0x%X %d bytes", what, address, length);
                return reply(header, (byte) 0x01);
            case ERASE_FLASH:
                for (int i = 0; i < length * ERASE_ROW_SIZE; i++) {
                    memory.remove(address + i);
                }
                lastAction = String.format("erase 0x%X %d rows", address, length);
                return reply(header, (byte) 0x01);
            case CHECKSUM:
                int sum = checksum(address, length);
                if (badChecksum) {
                    sum = (sum + 1) & 0xFFFF;
                }
                lastAction = String.format("checksum 0x%X %d bytes = 0x%04X", address, length, sum);
                return reply(header, (byte) sum, (byte) (sum >> 8));
            case RESET:
                reset = true;
                lastAction = "reset";
                return new byte[0];
            default:
                lastAction = String.format("unknown command 0x%02X", command);
                return reply(header, (byte) 0xFF);
        }
    }

    /**
     * The 16-bit sum of the bytes from byteAddress over length bytes, erased bytes as 0xFF.
     */
    public synchronized int checksum(int byteAddress, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += read(byteAddress + i);
        }
        return sum & 0xFFFF;
    }

    /**
     * The byte at a byte address, 0xFF when erased.
     */
    public synchronized int read(int byteAddress) {
        Byte value = memory.get(byteAddress);
        return value == null ? 0xFF : value & 0xFF;
    }

    public synchronized boolean wasReset() {
        return reset;
    }

    /**
     * One line saying what the last frame did, e.g. "erase 0x800 480 rows".
     */
    public synchronized String lastAction() {
        return lastAction;
    }

    private byte[] version() {
        byte[] answer = new byte[16];
        int maxPacket = HEADER_LENGTH + WRITE_BLOCK_SIZE;
        answer[0] = 1;
        answer[1] = 0;
        answer[2] = (byte) maxPacket;
        answer[3] = (byte) (maxPacket >> 8);
        answer[6] = (byte) DEVICE_ID;
        answer[7] = (byte) (DEVICE_ID >> 8);
        answer[10] = (byte) ERASE_ROW_SIZE;
        answer[11] = (byte) WRITE_BLOCK_SIZE;
        for (int i = 0; i < 4; i++) {
            answer[12 + i] = (byte) (USER_ID >> (8 * i));
        }
        return answer;
    }

    private static byte[] reply(byte[] header, byte... answer) {
        byte[] out = Arrays.copyOf(header, header.length + answer.length);
        System.arraycopy(answer, 0, out, header.length, answer.length);
        return out;
    }

    /**
     * Reads frames from the stream (each after a sync byte 0x55) and writes back 0x55 and the
     * reply, until the stream ends.
     */
    public void serve(InputStream in, OutputStream out) throws IOException {
        while (true) {
            int b = in.read();
            if (b < 0) {
                return;
            }
            if (b != (SYNC & 0xFF)) {
                continue;
            }
            byte[] header = readFully(in, HEADER_LENGTH);
            int command = header[0] & 0xFF;
            int length = (header[1] & 0xFF) | (header[2] & 0xFF) << 8;
            byte[] frame = header;
            if (carriesData(command)) {
                frame = Arrays.copyOf(header, HEADER_LENGTH + length);
                System.arraycopy(readFully(in, length), 0, frame, HEADER_LENGTH, length);
            }
            byte[] answer = handle(frame);
            System.out.println(lastAction());
            if (answer.length > 0) {
                byte[] withSync = new byte[answer.length + 1];
                withSync[0] = SYNC;
                System.arraycopy(answer, 0, withSync, 1, answer.length);
                out.write(withSync);
                out.flush();
            }
        }
    }

    private static byte[] readFully(InputStream in, int count) throws IOException {
        byte[] data = new byte[count];
        int done = 0;
        while (done < count) {
            int n = in.read(data, done, count - done);
            if (n < 0) {
                throw new IOException("stream ended inside a frame");
            }
            done += n;
        }
        return data;
    }

    /**
     * Bootloader8bitDevice &lt;pty path&gt; [--pic16] [--bad-checksum]
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: Bootloader8bitDevice <pty path> [--pic16] [--bad-checksum]");
            System.exit(2);
        }
        boolean pic16 = false;
        boolean badChecksum = false;
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--pic16")) {
                pic16 = true;
            } else if (args[i].equals("--bad-checksum")) {
                badChecksum = true;
            } else {
                System.err.println("unknown option " + args[i]);
                System.exit(2);
            }
        }
        Bootloader8bitDevice device = new Bootloader8bitDevice(pic16, badChecksum);
        try (InputStream in = new FileInputStream(args[0]); OutputStream out = new FileOutputStream(args[0])) {
            System.out.println("8-bit bootloader stand-in on " + args[0] + (pic16 ? " (PIC16)" : "") + (badChecksum ? " (bad checksum)" : ""));
            device.serve(in, out);
        }
    }
}
