package coretestsupport;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.function.Function;

import standins.Bootloader8bitDevice;

/**
 * The 8-bit UART in memory: written bytes are cut into frames by their structure (0x55, 9-byte
 * header, data for the write commands), however the writes split them; each frame without the
 * 0x55 goes to the responder, whose reply comes back after a 0x55.
 */
public class UartLink extends MemoryLink {

    private final Function<byte[], byte[]> responder;
    private final ByteArrayOutputStream partial = new ByteArrayOutputStream();

    public UartLink(Function<byte[], byte[]> responder) {
        this.responder = responder;
    }

    @Override
    protected void accept(byte[] bytes) {
        partial.writeBytes(bytes);
        byte[] buf = partial.toByteArray();
        int start = 0;
        while (true) {
            while (start < buf.length && buf[start] != 0x55) {
                start++;
            }
            if (buf.length - start < 10) {
                break;
            }
            int length = (buf[start + 2] & 0xFF) | (buf[start + 3] & 0xFF) << 8;
            int total = 10 + (Bootloader8bitDevice.carriesData(buf[start + 1] & 0xFF) ? length : 0);
            if (buf.length - start < total) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(buf, start + 1, start + total);
            written.add(frame);
            byte[] answer = responder.apply(frame);
            if (answer.length > 0) {
                reply(new byte[] {0x55});
                reply(answer);
            }
            start += total;
        }
        partial.reset();
        partial.write(buf, start, buf.length - start);
    }
}
