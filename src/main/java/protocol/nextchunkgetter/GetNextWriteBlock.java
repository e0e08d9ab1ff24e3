package protocol.nextchunkgetter;

import java.util.Arrays;

import readFileModel.MemoryModel;

/**
 * Yields a memory map block by block, each block's bytes with its byte address. A last block
 * that runs past the map is filled up with erased bytes; where skipErased is set, blocks that are
 * wholly erased are left out.
 */
public class GetNextWriteBlock implements IGetNextChunk {

    private final byte[] memory;
    private final int baseAddress;
    private final int blockSize;
    private final boolean skipErased;
    private int index;

    public GetNextWriteBlock(byte[] memory, int baseAddress, int startIndex, int blockSize, boolean skipErased) {
        this.memory = memory;
        this.baseAddress = baseAddress;
        this.index = startIndex;
        this.blockSize = blockSize;
        this.skipErased = skipErased;
    }

    /**
     * Program memory from the bootloader offset to the end, in write blocks.
     */
    public static GetNextWriteBlock flash(MemoryModel model) {
        return new GetNextWriteBlock(model.byteAlignedProgramMemory, 0, model.byteAlignedBootloaderOffset,
                model.byteAlignedWriteBlockSize, model.skipErasedFlashLocationsFlag);
    }

    /**
     * The EEPROM, in write blocks no larger than the EEPROM.
     */
    public static GetNextWriteBlock eeprom(MemoryModel model) {
        return new GetNextWriteBlock(model.byteAlignedEeprom, model.byteAlignedEepromMemoryOffset, 0,
                Math.min(model.byteAlignedWriteBlockSize, model.byteAlignedEepromSize), false);
    }

    /**
     * The configuration words, in write blocks no larger than the configuration words.
     */
    public static GetNextWriteBlock configurationWords(MemoryModel model) {
        return new GetNextWriteBlock(model.byteAlignedConfigurationWords, model.byteAlignedConfigurationWordsOffset, 0,
                Math.min(model.byteAlignedWriteBlockSize, model.byteAlignedConfigurationWordsSize), false);
    }

    public int getBlockSize() {
        return blockSize;
    }

    @Override
    public DataChunk getData() {
        while (index < memory.length) {
            DataChunk chunk = new DataChunk();
            chunk.address = baseAddress + index;
            chunk.length = blockSize;
            chunk.data = new byte[blockSize];
            Arrays.fill(chunk.data, MemoryModel.ERASED);
            System.arraycopy(memory, index, chunk.data, 0, Math.min(blockSize, memory.length - index));
            index += blockSize;
            if (!skipErased || !isErased(chunk.data)) {
                return chunk;
            }
        }
        return null;
    }

    private static boolean isErased(byte[] data) {
        for (byte b : data) {
            if (b != MemoryModel.ERASED) {
                return false;
            }
        }
        return true;
    }
}
