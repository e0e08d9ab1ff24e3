package coretestsupport;

import com.microchip.scf.CommunicationsInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An in-memory connection: what the host writes goes to accept(), what a subclass queues with
 * reply() comes back on the next reads (a read returns what is queued, 0 bytes when nothing is).
 */
public abstract class MemoryLink implements CommunicationsInterface {

    private final ArrayDeque<Byte> pending = new ArrayDeque<>();
    /** Every frame or report handed on, in order. */
    public final List<byte[]> written = new ArrayList<>();
    private String name = "memory";

    /** The bytes of one write call. */
    protected abstract void accept(byte[] bytes) throws IOException;

    protected void reply(byte[] bytes) {
        for (byte b : bytes) {
            pending.add(b);
        }
    }

    private final OutputStream out = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            accept(Arrays.copyOfRange(b, off, off + len));
        }
    };

    private final InputStream in = new InputStream() {
        @Override
        public int read() {
            Byte b = pending.poll();
            return b == null ? -1 : b & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) {
            int n = 0;
            while (n < len && !pending.isEmpty()) {
                b[off + n++] = pending.poll();
            }
            return n;
        }
    };

    @Override
    public boolean connect() {
        return true;
    }

    @Override
    public boolean disconnect() {
        return true;
    }

    @Override
    public InputStream getInputStream() {
        return in;
    }

    @Override
    public OutputStream getOutputStream() {
        return out;
    }

    @Override
    public String[] getAttachedDevices() {
        return new String[] {name};
    }

    @Override
    public void setDeviceName(String deviceName) {
        name = deviceName;
    }

    @Override
    public String getDeviceName() {
        return name;
    }

    @Override
    public void setTimeOut(int timeOut) {
    }

    @Override
    public boolean isOpen() {
        return true;
    }
}
