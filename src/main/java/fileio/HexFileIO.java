/*
 * Reads an Intel HEX file into the byte buffers of a device memory model. fopen builds the list of
 * address ranges the file holds and keeps it together with the File. setMemoryModel supplies the
 * target buffers. fread then fetches each range's bytes and copies them into program memory,
 * configuration words or EEPROM by comparing the range's start address with each region's offset
 * and size. fopen must succeed and setMemoryModel must be called before fread, since fread uses
 * both stored fields; fopen reports failure by returning null, while fread throws unchecked
 * exceptions.
 */
package fileio;

import com.microchip.intelhex.HexAddressRange;
import com.microchip.intelhex.HexAddressRangeList;
import com.microchip.intelhex.HexException;
import com.microchip.intelhex.HexFile;

import i2cBootloaderModel.DeviceArchitecture;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import readFileModel.MemoryModel;

public class HexFileIO implements IFileIO {

    /**
     * Set by each successful fopen; fread only proceeds when the File it is given has the same
     * name as the one held here.
     */
    private FileAddressList fileAddressRange;
    /**
     * Target buffers with their offsets and sizes; fread writes into these arrays in place and
     * sets one to null when a range overruns it.
     */
    private MemoryModel deviceMemoryModel;
    private DeviceArchitecture whichFamily; // device architecture is here

    /**
     * fread starts at PROGRAM_MEMORY and its cases fall through, so the other constants are
     * reached only as case labels.
     */
    private enum MemoryRecordTypes {
        // Memory Record types
        PROGRAM_MEMORY,
        CONFIGURATION_WORDS,
        EEPROM_MEMORY
    };

    /**
     * Pairs the range list with the File it was read from, so fread can check that it is reading
     * the same file.
     */
    private class FileAddressList {

        public HexAddressRange fileAddressRange[];
        public File fp;

        public FileAddressList(final HexAddressRange[] list, final File fp) {
            fileAddressRange = list;
            this.fp = fp;
        }
    }

    /**
     * Returns the File on success. On an IO or HEX error it prints a message and returns null, and
     * any range list stored by an earlier call stays in place.
     */
    @Override
    public File fopen(String fileName) {
        // Create a new list every time fopen() is used
        File fp = new File(fileName);

        try {
            fileAddressRange = new FileAddressList(HexAddressRangeList.getList(fp), fp);
        } catch (IOException ex) {
            // To Do Show the Hex File Stuff
            System.out.println("IO Exception trigerred. No File Found");
            fp = null;
        } catch (HexException ex) {
            // To Do Show the Hex File Stuff
            System.out.println("HEX Exception trigerred. Not a HEX File");
            fp = null;
        }
        return fp;
    }

    /**
     * Needs a prior successful fopen() and setMemoryModel(); otherwise the fields it dereferences
     * are null. A range whose data cannot be read throws, so nothing unread reaches the model.
     */
    @Override
    public void fread(File fp) {

        MemoryRecordTypes memoryType = MemoryRecordTypes.PROGRAM_MEMORY;
        byte[] tempBuffer;

        // Only the file name is compared, not the path, so two files with the same name in
        // different folders pass this check.
        if (fp.getName().compareTo(fileAddressRange.fp.getName()) == 0) {
            // Walk Through the MemoryRange List or Address Range List
            for (int i = 0; i < fileAddressRange.fileAddressRange.length; i++) {
                // Temp Buffer allocated to data array
                tempBuffer = new byte[(int) fileAddressRange.fileAddressRange[i].getRange()];
                try {
                    // The preallocated buffer is replaced by the array getData returns for this
                    // start and length, so the copy loops below run over that array's length.
                    tempBuffer = HexFile.getData(fp,
                            (int) fileAddressRange.fileAddressRange[i].getStartingAddress(),
                            (int) fileAddressRange.fileAddressRange[i].getRange());
                } catch (IOException ex) {
                    System.out.println("IO Exception trigerred !!");
                    // The bootload fails rather than program a buffer that holds no file data.
                    throw new UncheckedIOException(ex);
                } catch (HexException ex) {
                    System.out.println("HEX Exception trigerred !!");
                    throw new IllegalStateException(ex);
                }

                // address mapping from file to buffer
                String addressRange = "UnSupported";
                // Start in hex and length in decimal are kept only for the report printed at the
                // end of each pass.
                String addressStart = Long.toHexString(fileAddressRange.fileAddressRange[i].getStartingAddress());
                String addressLength = String.valueOf(fileAddressRange.fileAddressRange[i].getRange());
                // memoryType never leaves PROGRAM_MEMORY and no case ends with break, so every
                // range is tested against program memory, then configuration words, then EEPROM,
                // and then reaches the report nested in the last case. A range that matches more
                // than one region is copied into each, and addressRange keeps the last label set.
                switch (memoryType) {

                    case PROGRAM_MEMORY:
                        // Map the correct address from Hex File to Buffer
                        // To check the ByteAlinedMemory allocated or not
                        if (deviceMemoryModel.byteAlignedProgramMemory != null) {
                            // To check if address is in the above range
                            if (fileAddressRange.fileAddressRange[i].getStartingAddress() < deviceMemoryModel.byteAlignedProgramMemorySize) {
                                // Program memory is indexed directly by hex address, so a range
                                // matches when its start lies below the region size.
                                addressRange = "Program Memory";
                                for (int j = 0; j < tempBuffer.length; j++) {
                                    // Each byte is checked on its own because a range can start
                                    // inside the region and run past its end. With a size of 8192
                                    // and 300 bytes at 8000, bytes 0 to 191 are copied and the
                                    // next one hits the limit.
                                    if ( (int) fileAddressRange.fileAddressRange[i].getStartingAddress() + j < deviceMemoryModel.byteAlignedProgramMemorySize) {
                                        deviceMemoryModel.byteAlignedProgramMemory[(int) fileAddressRange.fileAddressRange[i].getStartingAddress() + j] = tempBuffer[j];
                                    } else {
                                        System.out.println("Declared Program Memory Size is Incorrect!!");
                                        // The overrun drops the whole buffer, so this and every
                                        // later range finds it null and skips program memory.
                                        deviceMemoryModel.byteAlignedProgramMemory = null;
                                        break;
                                    }
                                }
                            }
                        } else{
                            // Reached when no program buffer was set in the model or an earlier
                            // overrun cleared it.
                            System.out.println("ByteAlignedProgramMemory Not Null");
                        }

                    case CONFIGURATION_WORDS:
                        // To check the ByteAlinedMemory allocated or not
                        if (deviceMemoryModel.byteAlignedConfigurationWords != null) {
                            // To check if address is in the above range
                            if (((int) fileAddressRange.fileAddressRange[i].getStartingAddress() >= deviceMemoryModel.byteAlignedConfigurationWordsOffset) && ((int) fileAddressRange.fileAddressRange[i].getStartingAddress() < (deviceMemoryModel.byteAlignedConfigurationWordsOffset + deviceMemoryModel.byteAlignedConfigurationWordsSize))) {
                                // Configuration words sit at their own offset in the hex address
                                // space. The start must lie in [offset, offset + size), and each
                                // byte goes to address minus offset; with an offset of 100 and a
                                // size of 16, an 8-byte range at 104 fills indexes 4 to 11.
                                addressRange = "Config Words";
                                for (int j = 0; j < tempBuffer.length; j++) {
                                    if ( (int) fileAddressRange.fileAddressRange[i].getStartingAddress() + j - deviceMemoryModel.byteAlignedConfigurationWordsOffset < deviceMemoryModel.byteAlignedConfigurationWordsSize) {
                                        // Map the correct address from Hex File to Buffer
                                        //   0+80000500 -> 0 -> configURation word offset
                                        deviceMemoryModel.byteAlignedConfigurationWords[(int) fileAddressRange.fileAddressRange[i].getStartingAddress() + j - deviceMemoryModel.byteAlignedConfigurationWordsOffset] = tempBuffer[j];
                                    } else {
                                        System.out.println("Declared CONFIG WORD Size is Incorrect!!");
                                        // As with program memory, an overrun clears this buffer
                                        // for all later ranges.
                                        deviceMemoryModel.byteAlignedConfigurationWords = null;
                                        break;
                                    }
                                }
                            }
                        } else{
                            System.out.println("byteAlignedConfigurationWords Not Null");
                        }

                    case EEPROM_MEMORY:
                        // To check the ByteAlinedMemory allocated or not
                        if (deviceMemoryModel.byteAlignedEeprom != null) {
                            // To check if address is in the above range
                            if (((int) fileAddressRange.fileAddressRange[i].getStartingAddress() >= deviceMemoryModel.byteAlignedEepromMemoryOffset) && ((int) fileAddressRange.fileAddressRange[i].getStartingAddress() < (deviceMemoryModel.byteAlignedEepromMemoryOffset + deviceMemoryModel.byteAlignedEepromSize))) {
                                // EEPROM uses the same offset-relative mapping as the
                                // configuration words, with its own offset and size.
                                addressRange = "EEPROM Memory";
                                for (int j = 0; j < tempBuffer.length; j++) {
                                    if ( (int) fileAddressRange.fileAddressRange[i].getStartingAddress() + j - deviceMemoryModel.byteAlignedEepromMemoryOffset < deviceMemoryModel.byteAlignedEepromSize) {
                                        // Map the correct address from Hex File to Buffer
                                        // 240000 (eeprom address) - 240000 = 0
                                        deviceMemoryModel.byteAlignedEeprom[(int) fileAddressRange.fileAddressRange[i].getStartingAddress() + j - deviceMemoryModel.byteAlignedEepromMemoryOffset] = tempBuffer[j];
                                    } else {
                                        System.out.println("Declared EEPROM Size is Incorrect!!");
                                        deviceMemoryModel.byteAlignedEeprom = null;
                                        break;
                                    }
                                }
                            }
                        } else{
                            System.out.println("byteAlignedEeprom Not Null");
                        }

                        // Reports where this range went; a range that matched no region is only
                        // reported, and its bytes are not stored anywhere.
                        switch (addressRange) {
                            case "UnSupported":
                                System.out.println("Hex has " + addressLength + " UnSupported Data @" + addressStart);
                                break;
                            case "Program Memory":
                                System.out.println("Writing " + addressLength + " Program Memory Starting@" + addressStart);
                                break;
                            case "Config Words":
                                System.out.println("Writing " + addressLength + " Config Words Starting@" + addressStart);
                                break;
                            case "EEPROM Memory":
                                System.out.println("Writing " + addressLength + " EEPROM Memory Starting@" + addressStart);
                                break;
                        }
                }
            }
        }
    }
                
    @Override
    public void setMemoryModel(Object whatModel) {
        // The argument must be a MemoryModel; any other type fails the cast with a
        // ClassCastException.
        deviceMemoryModel = (MemoryModel) whatModel;
    }

    @Override
    public void setDeviceArchitecture(DeviceArchitecture whichFamily) {
        this.whichFamily = whichFamily;
    }
    
}
