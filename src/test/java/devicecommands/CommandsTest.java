/*
 * Drives single 8-bit UART command classes against a MemoryModel built by model(), over a
 * UartLink. The link's responder is either a Bootloader8bitDevice or a lambda built with header()
 * that echoes the 9-byte header plus chosen answer bytes. The sent frames are kept in
 * link.written, without the sync byte, and frameAddress reads their address fields. The tests
 * cover PIC16 address halving, the 16-bit flash checksum, checking a checksum reply, and how many
 * times a failing command is sent and what message it ends with.
 */
package devicecommands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import coretestsupport.UartLink;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import i2cBootloaderModel.BootloaderModel;
import i2cBootloaderModel.DeviceArchitecture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import readFileModel.MemoryModel;
import standins.Bootloader8bitDevice;

// A retry loop that never ends fails the test instead of hanging the build.
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CommandsTest {

    /**
     * Sizes must be set before createProgramMemoryMap builds the map. The map starts erased: the
     * checksum test sums its unset bytes as 0xFF. With 0x40 erase rows, 0x20 write blocks and the
     * skip flag set, all-0xFF blocks are not sent.
     */
    private static MemoryModel model(DeviceArchitecture family, int programSize, int offset) {
        MemoryModel model = new MemoryModel(family);
        model.setbyteAlignedprogramMemorySize(programSize);
        model.setbyteAlignedbootloaderOffset(offset);
        model.setbyteAlignedEraseRowSize(0x40);
        model.setbyteAlignedWriteBlockSize(0x20);
        model.setskipErasedFlashLocationsFlag(true);
        model.createProgramMemoryMap();
        return model;
    }

    /**
     * Bytes 5 to 8 of a frame hold the address little-endian, so 78 56 34 12 gives 0x12345678; the
     * 0xFFL masks stop negative bytes from sign-extending into the higher bits.
     */
    private static long frameAddress(byte[] frame) {
        return (frame[5] & 0xFFL) | (frame[6] & 0xFFL) << 8 | (frame[7] & 0xFFL) << 16 | (frame[8] & 0xFFL) << 24;
    }

    /**
     * Arrays.copyOf keeps the first 9 bytes (the header), cuts any payload and pads to 9 +
     * answer.length, so with no answer the reply is the bare header.
     */
    private static byte[] header(byte[] frame, int... answer) {
        byte[] reply = Arrays.copyOf(frame, 9 + answer.length);
        for (int i = 0; i < answer.length; i++) {
            reply[9 + i] = (byte) answer[i];
        }
        return reply;
    }

    @Test
    void pic16CommandsSendHalvedAddressesAndTheDeviceGetsTheImageAtItsByteAddresses() throws Exception {
        MemoryModel model = model(DeviceArchitecture.PIC16, 0x100, 0x40);
        // 0x41 falls in write block 0x40..0x5F and 0xA0 in block 0xA0..0xBF; every other block is
        // all 0xFF and is skipped.
        model.byteAlignedProgramMemory[0x41] = 0x12;
        model.byteAlignedProgramMemory[0xA0] = 0x34;
        Bootloader8bitDevice device = new Bootloader8bitDevice(true, false);
        UartLink link = new UartLink(device::handle);
        BootloaderModel progress = new BootloaderModel();

        // Erase comes before write, and both share one BootloaderModel to report progress into.
        for (ACommandBaseExtendedWithDataPayload command : List.of(
                new CommandEraseDeviceUART(link.getInputStream(), link.getOutputStream(), model),
                new CommandWriteDeviceFlashUART(link.getInputStream(), link.getOutputStream(), model))) {
            command.setBootloaderModel(progress);
            command.execute();
        }
        new CommandChecksumUART(link.getInputStream(), link.getOutputStream(), model).execute();

        // Byte addresses are halved for PIC16. The erase at 0x40 is sent as 0x20, the write of
        // block 0x40 as 0x20, the write of block 0xA0 as 0x50, and the checksum from 0x40 as 0x20.
        // Only two write frames are sent because the erased blocks are skipped.
        assertEquals(Arrays.asList(0x20L, 0x20L, 0x50L, 0x20L), link.written.stream().map(CommandsTest::frameAddress).collect(Collectors.toList()));
        // The low byte of the erase frame's length field is 3, which matches the rows from 0x40 to
        // 0x100: 0xC0 / 0x40 = 3.
        assertEquals(3, link.written.get(0)[1]);
        assertEquals(0x12, device.read(0x41));
        assertEquals(0x34, device.read(0xA0));
        // 0x40 was sent inside the first block but was never set in the model, so it is still
        // 0xFF.
        assertEquals(0xFF, device.read(0x40));
    }

    @Test
    void flashChecksumIsTheSixteenBitSumFromTheBootloaderOffsetToTheEnd() {
        // With offset 0xF0 only bytes 0xF0..0xFF are summed; the 0x00 at 0x10 is below the offset
        // and does not count.
        MemoryModel small = model(DeviceArchitecture.PIC18, 0x100, 0xF0);
        small.byteAlignedProgramMemory[0x10] = 0x00;
        small.byteAlignedProgramMemory[0xF0] = 0x01;
        // One byte of 0x01 plus 15 erased bytes of 0xFF.
        assertEquals(1 + 15 * 0xFF, small.calculateChecksumOnFlash());
        // 0x8000 * 0xFF = 0x7F8000, kept to 16 bits gives 0x8000.
        assertEquals((0x8000 * 0xFF) & 0xFFFF, model(DeviceArchitecture.PIC18, 0x8000, 0).calculateChecksumOnFlash());
    }

    @Test
    void checksumReplyMustMatchTheModel() throws Exception {
        MemoryModel model = model(DeviceArchitecture.PIC18, 0x8000, 0x800);
        // This device's checksum reply matches the image.
        UartLink honest = new UartLink(new Bootloader8bitDevice(false, false)::handle);
        CommandChecksumUART command = new CommandChecksumUART(honest.getInputStream(), honest.getOutputStream(), model);
        // execute returns 0 when the reply matches the model.
        assertEquals(0, command.execute());
        // Command 0x08, length 0x7800 (0x8000 - 0x800) as 00 78, key 55 AA, address 0x800 as 00 08
        // 00 00.
        assertEquals("08007855AA00080000", java.util.HexFormat.of().withUpperCase().formatHex(honest.written.get(0)));
        // The same reply against a model that now differs in one byte.
        model.byteAlignedProgramMemory[0x801] = 0x01;
        // validateLevel2 checks the reply already received against the model as it is now, so
        // changing one model byte is enough to fail it.
        assertEquals("Checksum does not match.", assertThrows(ValidationException.class, command::validateLevel2).whatException);

        // Restoring 0xFF makes the model match again, so this failure comes only from the second
        // device's wrong checksum.
        model.byteAlignedProgramMemory[0x801] = (byte) 0xFF;
        UartLink wrong = new UartLink(new Bootloader8bitDevice(false, true)::handle);
        TransactionFailureException ex = assertThrows(TransactionFailureException.class,
                () -> new CommandChecksumUART(wrong.getInputStream(), wrong.getOutputStream(), model).execute());
        assertEquals("Transaction Failed.Checksum does not match.", ex.getMessage());
        // Five frames: the command is sent again until the attempts run out.
        assertEquals(5, wrong.written.size());
    }

    @Test
    void readVersionRetriesBadRepliesUntilTheCountRunsOut() {
        MemoryModel model = model(DeviceArchitecture.PIC18, 0x8000, 0x800);
        // A 9-byte header-only reply is shorter than the version reply expects.
        UartLink headerOnly = new UartLink(frame -> header(frame));
        CommandReadVersionProtocolUART shortReplies = new CommandReadVersionProtocolUART(headerOnly.getInputStream(), headerOnly.getOutputStream(), model);
        // With the count set to 3, exactly three frames go out before it gives up.
        shortReplies.setRetryCount(3);
        assertEquals("Transaction Failed.Packet length received does not match the expected length.",
                assertThrows(TransactionFailureException.class, shortReplies::execute).getMessage());
        assertEquals(3, headerOnly.written.size());

        // Sixteen zero bytes give the right length, but the version check rejects them.
        UartLink zeros = new UartLink(frame -> header(frame, new int[16]));
        CommandReadVersionProtocolUART invalid = new CommandReadVersionProtocolUART(zeros.getInputStream(), zeros.getOutputStream(), model);
        assertEquals("Transaction Failed.Bootloader Version format not correct",
                assertThrows(TransactionFailureException.class, invalid::execute).getMessage());
        // No retry count is set here, so five attempts are made.
        assertEquals(5, zeros.written.size());

        // Every read fails, so each attempt ends in an IOException, which comes out in the message
        // through its toString.
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("line gone");
            }
        };
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        CommandReadVersionProtocolUART unreadable = new CommandReadVersionProtocolUART(broken, sent, model);
        assertEquals("Transaction Failed.java.io.IOException: line gone",
                assertThrows(TransactionFailureException.class, unreadable::execute).getMessage());
        // Five attempts of 10 bytes each: the sync byte and the 9-byte header, since this command
        // carries no data.
        assertEquals(5 * 10, sent.size());
    }

    @Test
    void writeEndsInFailureWhenTheDeviceDoesNotAnswerDone() {
        MemoryModel model = model(DeviceArchitecture.PIC18, 0x100, 0x40);
        // A byte set at 0x40 keeps that block from being skipped, so a write frame is really sent.
        model.byteAlignedProgramMemory[0x40] = 0x01;
        // A 0x00 after the header is not the acknowledgement the write command waits for.
        UartLink refusing = new UartLink(frame -> header(frame, 0x00));
        CommandWriteDeviceFlashUART write = new CommandWriteDeviceFlashUART(refusing.getInputStream(), refusing.getOutputStream(), model);
        write.setBootloaderModel(new BootloaderModel());
        assertEquals("Transaction Failed.Device did not acknowledge the command.",
                assertThrows(TransactionFailureException.class, write::execute).getMessage());
    }
}
