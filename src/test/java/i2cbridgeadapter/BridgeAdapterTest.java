/*
 * Tests MCPUSBI2CBridgeAdapter against ScriptedBridge. ScriptedBridge logs every report written
 * and answers it with the next reply queued by answer(). The tests cover busy replies that are
 * retried, the five-attempt limit, reads with a reply whose data is to be ignored, and errors from
 * the lower link reported as a disconnect. They also cover setBitrate always throwing, a stop sent
 * after a peripheral that does not answer, and buffers over 60 bytes refused before anything is
 * sent. The log is kept across adapters, so indexes into written count every report in the test.
 */
package i2cbridgeadapter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coretestsupport.MemoryLink;

import java.io.IOException;
import java.util.ArrayDeque;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

// A retry loop that never ends fails the test instead of hanging the build.
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class BridgeAdapterTest {

    /** The bridge chip as a script: each report written is answered by the next queued reply. */
    static class ScriptedBridge extends MemoryLink {
        /**
         * Replies are used in queue order; when the queue is empty a report gets no answer.
         */
        final ArrayDeque<byte[]> replies = new ArrayDeque<>();
        /**
         * Once set, accept throws before logging, so nothing is recorded.
         */
        boolean unplugged;

        /**
         * Builds a 64-byte reply with the command at index 0 and the given bytes from index 1; it
         * returns this so replies can be chained.
         */
        ScriptedBridge answer(int command, int... bytesFromOne) {
            byte[] report = new byte[64];
            report[0] = (byte) command;
            for (int i = 0; i < bytesFromOne.length; i++) {
                report[1 + i] = (byte) bytesFromOne[i];
            }
            replies.add(report);
            return this;
        }

        @Override
        protected void accept(byte[] report) throws IOException {
            if (unplugged) {
                throw new IOException("unplugged");
            }
            written.add(report);
            byte[] reply = replies.poll();
            if (reply != null) {
                reply(reply);
            }
        }
    }

    /**
     * A new adapter each call at address 0x12, while the bridge and its log stay the same.
     */
    private static MCPUSBI2CBridgeAdapter adapter(ScriptedBridge bridge) {
        MCPUSBI2CBridgeAdapter adapter = new MCPUSBI2CBridgeAdapter();
        adapter.setLowerLevelCommunicationsInterface(bridge);
        adapter.setI2CAddress((byte) 0x12);
        return adapter;
    }

    @Test
    void busyRepliesAreRetriedUntilTheTransferGoesThrough() throws IOException {
        // Busy (byte 1 = 1), then accepted (0), then a status reply: three reports in all.
        ScriptedBridge bridge = new ScriptedBridge().answer(0x90, 1).answer(0x90, 0).answer(0x10);
        assertEquals(0, adapter(bridge).WriteI2cData(new byte[] {0x0A, 0x0B}, 100));
        assertEquals(3, bridge.written.size());
        // The busy retry sends the same report again.
        assertArrayEquals(bridge.written.get(0), bridge.written.get(1));
        // Command 0x90, length 2 little-endian, then 0x24, which is 0x12 shifted left with the
        // write bit clear, then the two data bytes.
        assertArrayEquals(new byte[] {(byte) 0x90, 2, 0, 0x24, 0x0A, 0x0B}, java.util.Arrays.copyOf(bridge.written.get(0), 6));

        // A read: the request, a get-data reply that says to disregard the data, then the data.
        byte[] data = new byte[3];
        // The read request is accepted, the first get-data reply is the one to disregard, and the
        // second carries the count 3 at index 3 and the data from index 4.
        bridge.answer(0x91, 0).answer(0x40, 0x41, 0, 127).answer(0x40, 0, 0, 3, 7, 8, 9);
        assertEquals(3, adapter(bridge).ReadI2cData(data, 100));
        assertArrayEquals(new byte[] {7, 8, 9}, data);
        // Index 3 is the read request, after the write's three reports; 0x25 is 0x12 shifted left
        // with the read bit set.
        assertEquals(0x25, bridge.written.get(3)[3]);
    }

    @Test
    void fiveBusyRepliesFailTheWrite() {
        ScriptedBridge bridge = new ScriptedBridge();
        for (int i = 0; i < 5; i++) {
            bridge.answer(0x90, 1);
        }
        // Five busy replies use up all the attempts and make the write fail.
        IOException ex = assertThrows(IOException.class, () -> adapter(bridge).WriteI2cData(new byte[4], 100));
        assertEquals("WriteI2CData Transaction Failed", ex.getMessage());
        // Five reports show the limit is five attempts, with no sixth.
        assertEquals(5, bridge.written.size());
    }

    @Test
    void aLostBridgeIsReportedAsDisconnected() {
        ScriptedBridge bridge = new ScriptedBridge();
        // The IOException from the link comes out as "Device Disconnected" for writes and reads
        // alike.
        bridge.unplugged = true;
        MCPUSBI2CBridgeAdapter adapter = adapter(bridge);
        assertEquals("Device Disconnected", assertThrows(IOException.class, () -> adapter.WriteI2cData(new byte[4], 100)).getMessage());
        assertEquals("Device Disconnected", assertThrows(IOException.class, () -> adapter.ReadI2cData(new byte[4], 100)).getMessage());
    }

    @Test
    void setBitrateAlwaysEndsInAnExceptionThatSaysHowItWent() {
        ScriptedBridge bridge = new ScriptedBridge().answer(0x10);
        // Even a successful setBitrate throws, and its message says how it went.
        IOException done = assertThrows(IOException.class, () -> adapter(bridge).setBitrate(100));
        assertTrue(done.getMessage().contains("Succeeded"), done.getMessage());
        // Byte 4 holds the divider: 12000000 / 100000 - 3 = 117, so the 100 passed is taken as 100
        // kHz.
        assertEquals(0x20, bridge.written.get(0)[3]);
        assertEquals(12000000 / 100000 - 3, bridge.written.get(0)[4]);

        for (int i = 0; i < 5; i++) {
            bridge.answer(0x10, 1);
        }
        IOException busy = assertThrows(IOException.class, () -> adapter(bridge).setBitrate(100));
        assertEquals("setBitrate Transaction Failed", busy.getMessage());
        // One report from the first call plus five busy attempts from the second.
        assertEquals(1 + 5, bridge.written.size());
    }

    @Test
    void aPeripheralThatDoesNotAnswerGetsAStop() {
        // The write is accepted, then the status reply carries 0x25 at index 8, the case the test
        // name calls a peripheral that does not answer; the final 0x10 answers the stop.
        ScriptedBridge bridge = new ScriptedBridge().answer(0x90, 0).answer(0x10, 0, 0, 0, 0, 0, 0, 0, 0x25).answer(0x10);
        IOException ex = assertThrows(IOException.class, () -> adapter(bridge).WriteI2cData(new byte[4], 100));
        assertTrue(ex.getMessage().startsWith("StopXfer Transaction Succeeded"), ex.getMessage());
        assertEquals(3, bridge.written.size());
        // The third report, with 0x10 at index 2, is the stop.
        assertEquals(0x10, bridge.written.get(2)[2]);
    }

    @Test
    void buffersOverSixtyBytesAreRefusedBeforeAnythingIsSent() {
        ScriptedBridge bridge = new ScriptedBridge();
        MCPUSBI2CBridgeAdapter adapter = adapter(bridge);
        // 61 is one over the 60-byte limit for both directions.
        assertTrue(assertThrows(IOException.class, () -> adapter.ReadI2cData(new byte[61], 100)).getMessage().startsWith("Data buffer overflow"));
        assertTrue(assertThrows(IOException.class, () -> adapter.WriteI2cData(new byte[61], 100)).getMessage().startsWith("Data buffer overflow"));
        // The size check comes before any report is written.
        assertEquals(0, bridge.written.size());
    }
}
