/*
 * Hands out erase commands for the EEPROM region, starting at its offset in the model and covering
 * its size, with each chunk's length counted in erase rows.
 */
package protocol.nextchunkgetter;

import readFileModel.MemoryModel;

public class GetNextEraseEEPROMAddress implements IGetNextChunk {

    int startAddress = 0x1E000;
    int address = 0;
    int EEPROMMemSize = 64;
    boolean firstTime = true;
    int eraseRowSize = 64;
    int length = 0;
    
    private final MemoryModel deviceMemoryModel;

    public GetNextEraseEEPROMAddress(MemoryModel deviceMemoryModel) {
        this.deviceMemoryModel = deviceMemoryModel;
        // The field defaults above are replaced here by the model's values.
        startAddress = this.deviceMemoryModel.byteAlignedEepromMemoryOffset;
        EEPROMMemSize = this.deviceMemoryModel.byteAlignedEepromSize;
        eraseRowSize = this.deviceMemoryModel.byteAlignedEraseRowSize;
        calculateLengthOfRows();
    }
    
    // EEPROMMemSize is a size, not an end address
    private void calculateLengthOfRows() {
        // With a size of 256 and 64-byte rows this gives 4 rows; a zero row size throws an
        // ArithmeticException.
        length = EEPROMMemSize /  eraseRowSize;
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
            // After the first chunk the address moves past the region, so with the numbers above
            // it lands on startAddress + 256 and the second call returns null. That exact match
            // happens only when the size is a whole number of rows.
            address += (length * eraseRowSize);
            if (address == startAddress + EEPROMMemSize) {
                return null;
            }
            chunk.address = address;
            chunk.length = length;

            return chunk;
        }
    }
}
