// Stand-in for a 32-bit (PIC32) device running the bootloader, reached over UART or UDP.
package standins;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the bootloader frames of the README ("Bootloader protocol", 32-bit). The hex records
 * received by program commands are kept in order; erase clears them.
 */
public class Bootloader32bitDevice {

    public static final int VERSION_MAJOR = 1;
    public static final int VERSION_MINOR = 0;

    static final byte SOH = 0x01;
    static final byte EOT = 0x04;
    static final byte DLE = 0x10;

    static final int READ_VERSION = 0x01;
    static final int ERASE = 0x02;
    static final int PROGRAM = 0x03;
    static final int RESET = 0x05;
    static final int CHECKSUM = 0x08;

    private final List<byte[]> records = new ArrayList<>();
    private boolean reset = false;
    private String lastAction = "";

    /**
     * Payload bytes between the command and the 00 00 04 trailer, or -1 for an unknown command.
     * For program the payload is one hex record: its first byte (the data count) plus 5.
     */
    static int payloadLength(int command, int firstPayloadByte) {
        switch (command) {
            case READ_VERSION:
            case ERASE:
            case RESET:
                return 0;
            case PROGRAM:
                return firstPayloadByte + 5;
            case CHECKSUM:
                return 8;
            default:
                return -1;
        }
    }

    /**
     * Handles one frame (SOH, optional DLE, command, payload, 00 00 04). Bytes after the EOT, such
     * as the zero padding of a 64-byte USB report, are ignored. Returns the reply, empty for reset
     * or a frame that cannot be read.
     */
    public synchronized byte[] handle(byte[] frame) {
        int i = 0;
        if (frame.length < 5 || frame[i++] != SOH) {
            lastAction = "frame too short or without SOH, ignored";
            return new byte[0];
        }
        if (frame[i] == DLE) {
            i++;
        }
        int command = frame[i++] & 0xFF;
        int payloadLength = payloadLength(command, i < frame.length ? frame[i] & 0xFF : 0);
        if (payloadLength < 0) {
            lastAction = String.format("unknown command 0x%02X ignored", command);
            return new byte[0];
        }
        if (frame.length < i + payloadLength + 3
                || frame[i + payloadLength] != 0 || frame[i + payloadLength + 1] != 0 || frame[i + payloadLength + 2] != EOT) {
            lastAction = String.format("command 0x%02X: frame too short or no 00 00 04 trailer, ignored", command);
            return new byte[0];
        }
        byte[] payload = Arrays.copyOfRange(frame, i, i + payloadLength);

        switch (command) {
            case READ_VERSION:
                lastAction = "read version";
                return new byte[] {SOH, DLE, READ_VERSION, VERSION_MAJOR, VERSION_MINOR, EOT};
            case ERASE:
                lastAction = "erase, " + records.size() + " records dropped";
                records.clear();
                return new byte[] {SOH, ERASE, 0, 0, EOT};
            case PROGRAM:
                records.add(payload);
                lastAction = describeRecord(payload);
                return new byte[] {SOH, PROGRAM, 0, 0, EOT};
            case RESET:
                reset = true;
                lastAction = "reset";
                return new byte[0];
            default:
                long address = littleEndian(payload, 0);
                long length = littleEndian(payload, 4);
                int sum = checksum(address, length);
                lastAction = String.format("checksum 0x%X %d bytes = 0x%04X", address, length, sum);
                return new byte[] {SOH, CHECKSUM, payload[0], payload[1], payload[2], payload[3], 0, (byte) sum, (byte) (sum >> 8)};
        }
    }

    /**
     * The records received since the last erase, each as count, address high, address low, type,
     * data and checksum bytes.
     */
    public synchronized List<byte[]> records() {
        return new ArrayList<>(records);
    }

    public synchronized boolean wasReset() {
        return reset;
    }

    public synchronized String lastAction() {
        return lastAction;
    }

    /**
     * The 16-bit sum of the bytes from address over length bytes, as the data records received
     * (placed by the extended segment and linear address records) fill them; other bytes count as
     * erased 0xFF.
     */
    public synchronized int checksum(long address, long length) {
        Map<Long, Integer> bytes = new HashMap<>();
        long base = 0;
        for (byte[] record : records) {
            int count = record[0] & 0xFF;
            int offset = (record[1] & 0xFF) << 8 | (record[2] & 0xFF);
            int type = record[3] & 0xFF;
            if (type == 0x00) {
                for (int i = 0; i < count; i++) {
                    bytes.put(base + offset + i, record[4 + i] & 0xFF);
                }
            } else if (type == 0x02 && count == 2) {
                base = ((record[4] & 0xFF) << 8 | (record[5] & 0xFF)) * 16L;
            } else if (type == 0x04 && count == 2) {
                base = ((record[4] & 0xFFL) << 8 | (record[5] & 0xFFL)) << 16;
            }
        }
        long sum = 0;
        long written = 0;
        for (Map.Entry<Long, Integer> entry : bytes.entrySet()) {
            if (entry.getKey() >= address && entry.getKey() < address + length) {
                sum += entry.getValue();
                written++;
            }
        }
        sum += (length - written) * 0xFF;
        return (int) (sum & 0xFFFF);
    }

    private static long littleEndian(byte[] data, int from) {
        long value = 0;
        for (int i = 3; i >= 0; i--) {
            value = value << 8 | (data[from + i] & 0xFF);
        }
        return value;
    }

    private static String describeRecord(byte[] record) {
        int sum = 0;
        for (byte b : record) {
            sum += b & 0xFF;
        }
        return String.format("program record type %02X address 0x%04X %d data bytes%s", record[3] & 0xFF,
                (record[1] & 0xFF) << 8 | (record[2] & 0xFF), record[0] & 0xFF, (sum & 0xFF) == 0 ? "" : " (record checksum wrong)");
    }

    /**
     * Reads frames from a byte stream by their structure and writes back each reply, until the
     * stream ends. Bytes outside a frame are skipped.
     */
    public void serve(InputStream in, OutputStream out) throws IOException {
        while (true) {
            int b = in.read();
            if (b < 0) {
                return;
            }
            if (b != SOH) {
                continue;
            }
            byte[] frame = new byte[1 + 1 + 1 + 255 + 5 + 3];
            int n = 0;
            frame[n++] = SOH;
            int command = readByte(in);
            if (command == DLE) {
                frame[n++] = DLE;
                command = readByte(in);
            }
            frame[n++] = (byte) command;
            int payloadLength = 0;
            if (command == PROGRAM) {
                int count = readByte(in);
                frame[n++] = (byte) count;
                payloadLength = payloadLength(command, count) - 1;
            } else {
                payloadLength = payloadLength(command, 0);
            }
            if (payloadLength < 0) {
                System.out.println(String.format("unknown command 0x%02X skipped", command));
                continue;
            }
            for (int i = 0; i < payloadLength + 3; i++) {
                frame[n++] = (byte) readByte(in);
            }
            byte[] reply = handle(Arrays.copyOf(frame, n));
            System.out.println(lastAction());
            if (reply.length > 0) {
                out.write(reply);
                out.flush();
            }
        }
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("stream ended inside a frame");
        }
        return b;
    }

    /**
     * Answers one frame per datagram on 127.0.0.1:port, replying to the sender.
     */
    public void serveUdp(int port) throws IOException {
        try (DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress())) {
            System.out.println("32-bit bootloader stand-in on UDP 127.0.0.1:" + port);
            byte[] buffer = new byte[1024];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] reply = handle(Arrays.copyOf(packet.getData(), packet.getLength()));
                System.out.println(lastAction());
                if (reply.length > 0) {
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            }
        }
    }

    /**
     * Bootloader32bitDevice --serial &lt;pty path&gt; | --udp &lt;port&gt;
     */
    public static void main(String[] args) throws IOException {
        Bootloader32bitDevice device = new Bootloader32bitDevice();
        if (args.length == 2 && args[0].equals("--serial")) {
            try (InputStream in = new FileInputStream(args[1]); OutputStream out = new FileOutputStream(args[1])) {
                System.out.println("32-bit bootloader stand-in on " + args[1]);
                device.serve(in, out);
            }
        } else if (args.length == 2 && args[0].equals("--udp")) {
            device.serveUdp(Integer.parseInt(args[1]));
        } else {
            System.err.println("usage: Bootloader32bitDevice --serial <pty path> | --udp <port>");
            System.exit(2);
        }
    }
}
