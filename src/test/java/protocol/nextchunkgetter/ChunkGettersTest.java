/*
 * Checks the chunk getters that walk a memory model and hand out DataChunks one by one: a single
 * erase range, flash, EEPROM and configuration write blocks, and raw hex records. Each test builds
 * a small model, drains a getter with all until getData returns null, and then checks the
 * addresses, lengths and bytes of what came out.
 */
package protocol.nextchunkgetter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import coretestsupport.Images;

import i2cBootloaderModel.DeviceArchitecture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

// A retry loop that never ends fails the test instead of hanging the build.
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ChunkGettersTest {

    /**
     * Builds a PIC18 model with a fixed 0x40-byte erase row; createProgramMemoryMap is called only
     * after every size, offset and flag setter has run.
     */
    private static MemoryModel model(int programSize, int offset, int writeBlock, boolean skipErased) {
        MemoryModel model = new MemoryModel(DeviceArchitecture.PIC18);
        model.setbyteAlignedprogramMemorySize(programSize);
        model.setbyteAlignedbootloaderOffset(offset);
        model.setbyteAlignedEraseRowSize(0x40);
        model.setbyteAlignedWriteBlockSize(writeBlock);
        model.setskipErasedFlashLocationsFlag(skipErased);
        model.createProgramMemoryMap();
        return model;
    }

    /**
     * Calls getData until it returns null and keeps each chunk in order; a getter that never
     * returns null would loop here until the class timeout fails the test.
     */
    private static List<DataChunk> all(IGetNextChunk getter) {
        List<DataChunk> chunks = new ArrayList<>();
        for (DataChunk chunk = getter.getData(); chunk != null; chunk = getter.getData()) {
            chunks.add(chunk);
        }
        return chunks;
    }

    /**
     * Keeps only each chunk's start address, so lists of chunks can be compared with plain Integer
     * lists.
     */
    private static List<Integer> addresses(List<DataChunk> chunks) {
        List<Integer> addresses = new ArrayList<>();
        chunks.forEach(chunk -> addresses.add(chunk.address));
        return addresses;
    }

    @Test
    void eraseIsOneChunkOfTheWholeRowsFromTheBootloaderOffset() {
        // With a 0x8000-byte program, offset 0x800 and 0x40-byte rows, the one chunk's length is
        // (0x8000 - 0x800) / 0x40 = 0x7800 / 0x40 = 480, a count of rows rather than bytes.
        List<DataChunk> chunks = all(new GetNextEraseAddress(model(0x8000, 0x800, 0x20, true)));
        assertEquals(1, chunks.size());
        assertEquals(0x800, chunks.get(0).address);
        assertEquals((0x8000 - 0x800) / 0x40, chunks.get(0).length);
    }

    @Test
    void flashBlocksStartAtTheBootloaderOffsetAndSkipErasedBlocksOnlyWhenTheFlagSaysSo() {
        // The 0x100-byte program above offset 0x40 splits into six 0x20-byte blocks, 0x40 to 0xE0;
        // byte 0x00 lies below the offset, 0x43 falls in block 0x40 and 0xBF is the last byte
        // (index 0x1F) of block 0xA0, so only those two blocks hold data.
        MemoryModel skipping = model(0x100, 0x40, 0x20, true);
        skipping.byteAlignedProgramMemory[0x00] = 0x11;
        skipping.byteAlignedProgramMemory[0x43] = 0x22;
        skipping.byteAlignedProgramMemory[0xBF] = 0x33;
        List<DataChunk> chunks = all(GetNextWriteBlock.flash(skipping));
        assertEquals(Arrays.asList(0x40, 0xA0), addresses(chunks));
        // The first chunk carries bytes 0x40 to 0x5F of the program image itself.
        assertArrayEquals(Arrays.copyOfRange(skipping.byteAlignedProgramMemory, 0x40, 0x60), chunks.get(0).data);
        assertEquals(0x20, chunks.get(1).length);
        assertEquals(0x33, chunks.get(1).data[0x1F]);

        // With the skip flag off, the same layout yields all six blocks, erased ones included.
        MemoryModel writingAll = model(0x100, 0x40, 0x20, false);
        assertEquals(Arrays.asList(0x40, 0x60, 0x80, 0xA0, 0xC0, 0xE0), addresses(all(GetNextWriteBlock.flash(writingAll))));
    }

    @Test
    void eepromAndConfigurationBlocksCarryTheirOffsetsAndTheLastBlockIsPaddedWithErasedBytes() {
        // With 8-byte write blocks, 20 EEPROM bytes give blocks at 0, 8 and 16 from the EEPROM
        // offset; the last block holds bytes 16 to 19 and four padding bytes of -1 (0xFF).
        MemoryModel model = model(0x100, 0x40, 0x08, true);
        model.setbyteAlignedeepromSize(20);
        model.setbyteAlignedeepromMemoryOffset(0xF00000);
        model.setbyteAlignedconfigurationWordsOffset(0x300000);
        model.setbyteAlignedconfigurationWordsSize(0xE);
        model.createEEPROMMap();
        model.createConfigurationWordsMap();
        for (int i = 0; i < 20; i++) {
            model.byteAlignedEeprom[i] = (byte) i;
        }
        List<DataChunk> eeprom = all(GetNextWriteBlock.eeprom(model));
        assertEquals(Arrays.asList(0xF00000, 0xF00008, 0xF00010), addresses(eeprom));
        assertArrayEquals(new byte[] {16, 17, 18, 19, -1, -1, -1, -1}, eeprom.get(2).data);
        assertEquals(8, eeprom.get(2).length);

        // Blocks no larger than the memory they write, and erased blocks are written too.
        model.setbyteAlignedWriteBlockSize(0x20);
        // The write block of 0x20 is larger than the 0xE bytes of configuration words, so the
        // expected block size is 0xE, and for the EEPROM it is 20.
        GetNextWriteBlock config = GetNextWriteBlock.configurationWords(model);
        assertEquals(0xE, config.getBlockSize());
        List<DataChunk> words = all(config);
        assertEquals(Arrays.asList(0x300000), addresses(words));
        // No configuration bytes were set, yet one all-erased block is still expected at the
        // configuration offset.
        assertArrayEquals(Images.erased(0xE), words.get(0).data);
        assertEquals(20, GetNextWriteBlock.eeprom(model).getBlockSize());
    }

    @Test
    void hexLinesComeOutOneRecordPerChunkInOrder() {
        // Records are stored as raw byte arrays; each one is expected back whole as one chunk, so
        // the second chunk's length is its 5 bytes.
        MCU32MemoryModel model = new MCU32MemoryModel();
        model.hexRecords.add(new byte[] {2, 0, 0, 4, 0x1D, 0, (byte) 0xDD});
        model.hexRecords.add(new byte[] {0, 0, 0, 1, (byte) 0xFF});
        GetNextHexLine getter = new GetNextHexLine();
        getter.setMemoryModel(model);
        List<DataChunk> chunks = all(getter);
        assertEquals(2, chunks.size());
        assertArrayEquals(model.hexRecords.get(0), chunks.get(0).data);
        assertEquals(5, chunks.get(1).length);
        // Once exhausted, the getter keeps returning null on later calls.
        assertNull(getter.getData());
    }
}
