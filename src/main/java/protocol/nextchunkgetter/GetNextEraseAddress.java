/*
 * Hands out erase commands for program memory from the bootloader offset up to the end of program
 * memory, with each chunk's length counted in erase rows.
 */
package protocol.nextchunkgetter;

import readFileModel.MemoryModel;

public class GetNextEraseAddress implements IGetNextChunk {

    int startAddress = 0x0600; //Boot loader starts
    int address = 0;
    int programMemSize = 8192;
    boolean firstTime = true;
    int eraseRowSize = 64;
    int length = 0;
    
    private final MemoryModel deviceMemoryModel;

    public GetNextEraseAddress(MemoryModel deviceMemoryModel) {
        this.deviceMemoryModel = deviceMemoryModel;
        startAddress = this.deviceMemoryModel.byteAlignedBootloaderOffset;
        programMemSize = this.deviceMemoryModel.byteAlignedProgramMemorySize;
        eraseRowSize = this.deviceMemoryModel.byteAlignedEraseRowSize;
        calculateLengthOfRows();
    }
    
    private void calculateLengthOfRows() {
        // Counts whole rows in the span. With an offset of 0x600 (1536), a size of 8192 and
        // 64-byte rows this is (8192 - 1536) / 64 = 104; a zero row size throws an
        // ArithmeticException.
        length = (programMemSize - startAddress) /  eraseRowSize;
    }
    
    
    @Override
    public DataChunk getData() {
        DataChunk chunk = new DataChunk();

        if (firstTime) {
            address += startAddress;
            firstTime = false;
            chunk.address = address;
            chunk.length = length;
            return chunk;
        } else {
            // The address moves past the whole span just returned, so with the numbers above the
            // second call reaches 1536 + 104 * 64 = 8192 and returns null. That exact match with
            // programMemSize holds only when the span is a whole number of rows.
            address += (length * eraseRowSize);
            if (address == programMemSize) {
                return null;
            }
            chunk.address = address;
            chunk.length = length;

            return chunk;
        }
    }
}
