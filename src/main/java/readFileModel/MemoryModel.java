package readFileModel;

import i2cBootloaderModel.DeviceArchitecture;

import java.util.Arrays;

/**
 * Byte-aligned images of a device's program memory, EEPROM and configuration words, with the
 * sizes and offsets that place them. The hex file reader fills the maps; what it leaves out stays
 * erased (0xFF).
 */
public class MemoryModel {

    public static final byte ERASED = (byte) 0xFF;

    public DeviceArchitecture deviceFamily;
    public int byteAlignedProgramMemorySize;
    public int byteAlignedBootloaderOffset;
    public int byteAlignedEraseRowSize;
    public int byteAlignedWriteBlockSize;
    public int byteAlignedEepromSize;
    public int byteAlignedEepromMemoryOffset;
    public int byteAlignedConfigurationWordsOffset;
    public int byteAlignedConfigurationWordsSize;
    public boolean skipErasedFlashLocationsFlag;
    public byte[] byteAlignedProgramMemory;
    public byte[] byteAlignedEeprom;
    public byte[] byteAlignedConfigurationWords;

    public MemoryModel(DeviceArchitecture deviceFamily) {
        this.deviceFamily = deviceFamily;
    }

    public void setbyteAlignedprogramMemorySize(int size) {
        byteAlignedProgramMemorySize = size;
    }

    public void setbyteAlignedbootloaderOffset(int offset) {
        byteAlignedBootloaderOffset = offset;
    }

    public void setbyteAlignedEraseRowSize(int size) {
        byteAlignedEraseRowSize = size;
    }

    public void setbyteAlignedWriteBlockSize(int size) {
        byteAlignedWriteBlockSize = size;
    }

    public void setbyteAlignedeepromSize(int size) {
        byteAlignedEepromSize = size;
    }

    public void setbyteAlignedeepromMemoryOffset(int offset) {
        byteAlignedEepromMemoryOffset = offset;
    }

    public void setbyteAlignedconfigurationWordsOffset(int offset) {
        byteAlignedConfigurationWordsOffset = offset;
    }

    public void setbyteAlignedconfigurationWordsSize(int size) {
        byteAlignedConfigurationWordsSize = size;
    }

    public void setskipErasedFlashLocationsFlag(boolean skip) {
        skipErasedFlashLocationsFlag = skip;
    }

    public void createProgramMemoryMap() {
        byteAlignedProgramMemory = erased(byteAlignedProgramMemorySize);
    }

    public void createEEPROMMap() {
        byteAlignedEeprom = erased(byteAlignedEepromSize);
    }

    public void createConfigurationWordsMap() {
        byteAlignedConfigurationWords = erased(byteAlignedConfigurationWordsSize);
    }

    private static byte[] erased(int size) {
        byte[] map = new byte[size];
        Arrays.fill(map, ERASED);
        return map;
    }

    /**
     * The 16-bit sum of the program memory bytes from the bootloader offset to the end, as the
     * device reports it for the checksum command.
     */
    public int calculateChecksumOnFlash() {
        int sum = 0;
        for (int i = byteAlignedBootloaderOffset; i < byteAlignedProgramMemorySize; i++) {
            sum += byteAlignedProgramMemory[i] & 0xFF;
        }
        return sum & 0xFFFF;
    }
}
