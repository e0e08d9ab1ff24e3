// Stand-in for the USB-to-I2C bridge chip (USB HID, 64-byte reports) with an 8-bit bootloader device on its I2C bus.
package standins;

import com.microchip.scf.usb.USBCommunicationsInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javafx.collections.ListChangeListener;
import javafx.event.Event;

/**
 * Takes the bridge's HID reports (status/set parameters 0x10, write 0x90, write without stop 0x94,
 * read 0x91, repeated-start read 0x93, get data 0x40) and answers each with a 64-byte report. A
 * Bootloader8bitDevice answers at I2C address 0x12 (7-bit). ServiceLoader makes a new instance on
 * every lookup, so the no-argument constructor shares one device, as one chip on the bus would.
 */
public class I2CBridgeStandIn implements USBCommunicationsInterface {

    public static final int PID = 0xDD;
    public static final int VID = 0x4D8;
    public static final int DEVICE_ADDRESS = 0x12;
    static final int REPORT_SIZE = 64;
    static final int MAX_DATA = 60;

    static final int STATUS = 0x10;
    static final int WRITE = 0x90;
    static final int WRITE_NO_STOP = 0x94;
    static final int READ = 0x91;
    static final int REPEATED_START_READ = 0x93;
    static final int GET_DATA = 0x40;
    static final int CANCEL = 0x10;
    static final int SET_BIT_RATE = 0x20;
    static final int ENGINE_NO_ANSWER = 0x25;

    private static Bootloader8bitDevice sharedDevice;

    private final Bootloader8bitDevice device;
    private String deviceName;
    private boolean open = false;
    private int timeOut;

    /** Reply bytes of the device not yet fetched. */
    private byte[] pending = new byte[0];
    /** Bytes asked for by the last read, -1 when no read is waiting for get data. */
    private int readRequested = -1;
    /** The last addressed peripheral did not answer. */
    private boolean noAnswer = false;
    private byte[] reply = null;

    private final InputStream input = new InputStream() {
        @Override
        public int read() throws IOException {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return takeReply(b, off, len);
        }
    };

    private final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            report(Arrays.copyOfRange(b, off, off + Math.min(len, REPORT_SIZE)));
        }
    };

    /**
     * The bridge found by ServiceLoader; every such instance talks to the same device, set up
     * from the system properties standin.pic16 and standin.badChecksum.
     */
    public I2CBridgeStandIn() {
        this(shared());
    }

    public I2CBridgeStandIn(Bootloader8bitDevice device) {
        this.device = device;
    }

    private static synchronized Bootloader8bitDevice shared() {
        if (sharedDevice == null) {
            sharedDevice = Bootloader8bitDevice.fromSystemProperties();
        }
        return sharedDevice;
    }

    public Bootloader8bitDevice device() {
        return device;
    }

    /**
     * Handles one report (up to 64 bytes; missing bytes count as zero) and prepares the reply
     * that the next read returns.
     */
    synchronized void report(byte[] in) {
        byte[] request = Arrays.copyOf(in, REPORT_SIZE);
        byte[] out = new byte[REPORT_SIZE];
        int command = request[0] & 0xFF;
        int length = (request[1] & 0xFF) | (request[2] & 0xFF) << 8;
        int address = (request[3] & 0xFF) >> 1;
        out[0] = (byte) command;
        switch (command) {
            case STATUS:
                if ((request[2] & 0xFF) == CANCEL) {
                    out[2] = (byte) (readRequested >= 0 ? 0x10 : 0x11);
                    readRequested = -1;
                    pending = new byte[0];
                    noAnswer = false;
                }
                if ((request[3] & 0xFF) == SET_BIT_RATE) {
                    out[3] = (byte) SET_BIT_RATE;
                }
                out[8] = (byte) (noAnswer ? ENGINE_NO_ANSWER : 0x00);
                break;
            case WRITE:
            case WRITE_NO_STOP:
                noAnswer = address != DEVICE_ADDRESS;
                if (!noAnswer) {
                    byte[] frame = Arrays.copyOfRange(request, 4, 4 + Math.min(length, MAX_DATA));
                    pending = device.handle(frame);
                    readRequested = -1;
                    System.out.println("I2C bridge stand-in: " + device.lastAction());
                }
                break;
            case READ:
            case REPEATED_START_READ:
                noAnswer = address != DEVICE_ADDRESS;
                readRequested = noAnswer ? -1 : Math.min(length, MAX_DATA);
                break;
            case GET_DATA:
                if (readRequested < 0) {
                    out[1] = 0x41;
                    out[3] = 127;
                } else {
                    out[3] = (byte) readRequested;
                    for (int i = 0; i < readRequested; i++) {
                        out[4 + i] = i < pending.length ? pending[i] : (byte) 0xFF;
                    }
                    pending = Arrays.copyOfRange(pending, Math.min(readRequested, pending.length), pending.length);
                    readRequested = -1;
                }
                break;
            default:
                out[1] = 0x01;
                break;
        }
        reply = out;
    }

    private synchronized int takeReply(byte[] b, int off, int len) {
        if (reply == null) {
            return 0;
        }
        int count = Math.min(len, REPORT_SIZE);
        System.arraycopy(reply, 0, b, off, count);
        reply = null;
        return count;
    }

    @Override
    public String[] getAttachedDevices() {
        return new String[] {String.format("%02X", PID)};
    }

    @Override
    public synchronized boolean connect() throws IOException {
        if (deviceName == null || !String.format("%02X", PID).contains(deviceName)) {
            throw new IOException("Port not enumerated: " + deviceName);
        }
        open = true;
        return true;
    }

    @Override
    public synchronized boolean disconnect() {
        open = false;
        return true;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (!isOpen()) {
            throw new IOException("Device not opened. Please initialize the device.");
        }
        return input;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (!isOpen()) {
            throw new IOException("Device not opened. Please initialize the device.");
        }
        return output;
    }

    @Override
    public synchronized boolean isOpen() {
        return open;
    }

    @Override
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    @Override
    public int getPid() {
        return PID;
    }

    @Override
    public int getVid() {
        return VID;
    }

    @Override
    public void addDeviceListObserver(ListChangeListener<? super Event> devicePlugged) {
    }

    @Override
    public void removeDeviceListObserver(ListChangeListener<? super Event> devicePlugged) {
    }
}
