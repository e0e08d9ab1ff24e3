package coretestsupport;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.Function;

/**
 * USB HID in memory: each write must be one 64-byte report, which goes to the responder; a
 * non-empty reply comes back zero-padded to 64 bytes on the next read.
 */
public class UsbReportLink extends MemoryLink {

    private final Function<byte[], byte[]> responder;

    public UsbReportLink(Function<byte[], byte[]> responder) {
        this.responder = responder;
    }

    @Override
    protected void accept(byte[] report) throws IOException {
        if (report.length != 64) {
            throw new IOException("a USB report has 64 bytes, not " + report.length);
        }
        written.add(report);
        byte[] answer = responder.apply(report);
        if (answer.length > 0) {
            reply(Arrays.copyOf(answer, 64));
        }
    }
}
