/*
 * Checks byte for byte what the packet processors' packPacket builds, and the length checks in
 * unpackPacket. An 8-bit frame is the command, a 16-bit little-endian length, 55 AA and a 32-bit
 * little-endian address, then any payload. The UART variants put 0x55 in front. A 32-bit frame
 * runs from 0x01 through the command and payload to 00 00 04. write() and the CommandModelPIC32
 * setups give each model a data buffer, and packed() reads that buffer back as hex.
 */
package packetprocessor;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import exceptionclasses.ValidationException;

import i2cBootloaderModel.CommandModelPIC32;
import i2cBootloaderModel.CommandModelWrite;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class PacketFramingTest {

    /**
     * Uppercase so the output compares with the literals.
     */
    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    /**
     * data is set to the exact frame length: 9 for a header, one more for the UART sync byte, plus
     * the payload length.
     */
    private static CommandModelWrite write(int command, long length, long address, byte[] payload, int frameLength) {
        CommandModelWrite model = new CommandModelWrite();
        model.command = (byte) command;
        model.length = length;
        model.address = address;
        model.dataPayload = payload;
        model.data = new byte[frameLength];
        return model;
    }

    /**
     * Reads back the data field of whichever model type was packed.
     */
    private static String packed(IPacketProcessor processor, Object model) throws ValidationException {
        processor.packPacket(model, 100);
        return HEX.formatHex(model instanceof CommandModelWrite ? ((CommandModelWrite) model).data : ((CommandModelPIC32) model).data);
    }

    @Test
    void eightBitHeaderIsCommandLengthKeyAndAddressLittleEndianWithTheSyncByteOnUart() throws ValidationException {
        // Length 0x7800 comes out as 00 78 and address 0x12345678 as 78 56 34 12.
        assertEquals("08007855AA78563412", packed(new PacketProcessorNoDataPayload(), write(0x08, 0x7800, 0x12345678, null, 9)));
        assertEquals("5508007855AA78563412", packed(new PacketProcessorNoDataPayloadUART(), write(0x08, 0x7800, 0x12345678, null, 10)));
        byte[] payload = {1, 2, 3, 4};
        // A 4-byte payload gives length 04 00 and a frame of 9 + 4 = 13 bytes; address 0x800 is 00
        // 08 00 00.
        assertEquals("02040055AA0008000001020304", packed(new PacketProcessorDataPayload(), write(0x02, 4, 0x800, payload, 13)));
        assertEquals("5502040055AA0008000001020304", packed(new PacketProcessorDataPayloadUART(), write(0x02, 4, 0x800, payload, 14)));
    }

    @Test
    void lengthMustFitInSixteenBits() throws ValidationException {
        // 0xFFFF is the largest length that fits.
        assertEquals("03FFFF55AA00000000", packed(new PacketProcessorNoDataPayload(), write(0x03, 0xFFFF, 0, null, 9)));
        // Values above 16 bits and negative values are both refused.
        for (long length : new long[] {0x10000, -1}) {
            ValidationException ex = assertThrows(ValidationException.class,
                    () -> new PacketProcessorNoDataPayload().packPacket(write(0x03, length, 0, null, 9), 100));
            assertEquals("Internal packet length field more than two bytes.", ex.whatException);
        }
    }

    @Test
    void thirtyTwoBitFramesRunFromSohToZeroZeroEot() throws ValidationException {
        CommandModelPIC32 version = new CommandModelPIC32();
        version.command = 0x01;
        version.data = new byte[6];
        // Command 0x01 comes out as 10 01 between the 0x01 start and the closing 00 00 04, while
        // command 0x08 below is a single byte.
        assertEquals("011001000004", packed(new PacketProcessorNoDataPayloadMCU32(), version));

        CommandModelPIC32 checksum = new CommandModelPIC32();
        checksum.command = 0x08;
        checksum.dataPayload = new byte[] {1, 2, 3, 4, 5, 6, 7, 8};
        checksum.data = new byte[13];
        // The 8 payload bytes go between the command and the closing 00 00 04, giving 13 bytes.
        assertEquals("01080102030405060708000004", packed(new PacketProcessorDataPayloadMCU32(), checksum));

        CommandModelPIC32 reset = new CommandModelPIC32();
        reset.command = 0x05;
        reset.data = new byte[64];
        // Only the first 6 bytes are checked; the rest of the 64-byte buffer is left unchecked.
        assertEquals("010500000400", packed(new PacketProcessorResetMCU32(), reset).substring(0, 12));
    }

    @Test
    void programFramesWithoutAWriteLengthGetABufferOfTheirOwnSize() throws ValidationException {
        // No data buffer and no write length are set, so packPacket makes a buffer of the frame's
        // own size: 2 + 7 + 3 = 12 bytes, for commands 3 and 4 alike.
        for (int command : new int[] {3, 4}) {
            CommandModelPIC32 model = new CommandModelPIC32();
            model.command = (byte) command;
            model.dataPayload = HEX.parseHex("02000004001DDD");
            assertEquals(String.format("01%02X02000004001DDD000004", command), packed(new PacketProcessorDataPayloadMCU32(), model));
        }
        CommandModelPIC32 usb = new CommandModelPIC32();
        usb.command = 3;
        usb.writeLength = 64;
        usb.dataPayload = HEX.parseHex("00000001FF");
        // With writeLength 64 the buffer is made first, and packPacket must fill that same array
        // instead of replacing it.
        usb.allocateReadWriteBufferMemory();
        byte[] report = usb.data;
        new PacketProcessorDataPayloadMCU32().packPacket(usb, 100);
        assertSame(report, usb.data);
        // A checksum frame given a 64-byte buffer also keeps its array.
        CommandModelPIC32 checksum = new CommandModelPIC32();
        checksum.command = 8;
        checksum.dataPayload = new byte[8];
        checksum.data = new byte[64];
        byte[] frame = checksum.data;
        new PacketProcessorDataPayloadMCU32().packPacket(checksum, 100);
        assertSame(frame, checksum.data);
    }

    @Test
    void receivedLengthMustEqualTheExpectedLength() {
        CommandModelWrite eightBit = new CommandModelWrite();
        eightBit.readLengthExpected = 11;
        // An 8-bit reply must match the expected length exactly: 11 passes, while 10 and 12 both
        // fail.
        assertDoesNotThrow(() -> new PacketProcessorReadData().unpackPacket(11, eightBit, 100));
        for (int received : new int[] {10, 12}) {
            ValidationException ex = assertThrows(ValidationException.class, () -> new PacketProcessorReadData().unpackPacket(received, eightBit, 100));
            assertEquals("Packet length received does not match the expected length.", ex.whatException);
        }
        CommandModelPIC32 thirtyTwoBit = new CommandModelPIC32();
        thirtyTwoBit.readLengthExpected = 64;
        assertDoesNotThrow(() -> new PacketProcessorReadDataMCU32().unpackPacket(64, thirtyTwoBit, 100));
        // A 32-bit reply of 0 bytes fails against the expected 64.
        assertThrows(ValidationException.class, () -> new PacketProcessorReadDataMCU32().unpackPacket(0, thirtyTwoBit, 100));
    }
}
