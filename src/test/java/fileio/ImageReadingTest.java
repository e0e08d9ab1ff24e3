/*
 * Reads test images into memory models and compares them with the maps in Images. The reads are
 * HexFileIO into a PIC18 MemoryModel and TextFileIO into an MCU32MemoryModel. The maps must be
 * created before fread. fopen returns the File, and fread then reads it into the model given with
 * setMemoryModel. fopen returns null for a file that does not exist. Data above the program memory
 * is not copied, and a file that has lost its end-of-file record makes fread throw with the map
 * left as it was.
 */
package fileio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import coretestsupport.Images;

import i2cBootloaderModel.DeviceArchitecture;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

class ImageReadingTest {

    @Test
    void hexFileFillsProgramMemoryEepromAndConfigurationWords() {
        MemoryModel model = new MemoryModel(DeviceArchitecture.PIC18);
        model.setbyteAlignedprogramMemorySize(0x8000);
        model.setbyteAlignedbootloaderOffset(0x800);
        model.setbyteAlignedeepromSize(0x100);
        model.setbyteAlignedeepromMemoryOffset(0xF00000);
        model.setbyteAlignedconfigurationWordsOffset(0x300000);
        model.setbyteAlignedconfigurationWordsSize(0xE);
        // All three maps must exist before fread, since it fills them in place; areas the image
        // does not touch must stay 0xFF to match Images.
        model.createProgramMemoryMap();
        model.createEEPROMMap();
        model.createConfigurationWordsMap();

        HexFileIO reader = new HexFileIO();
        reader.setMemoryModel(model);
        File file = reader.fopen(Images.path("image8bit.hex"));
        reader.fread(file);

        assertArrayEquals(Images.program(), model.byteAlignedProgramMemory);
        assertArrayEquals(Images.eeprom(), model.byteAlignedEeprom);
        // The 14 configuration bytes sit at 0x300000 in the file and land at index 0 of their own
        // map, so the configuration offset is taken off.
        assertArrayEquals(Images.config(), model.byteAlignedConfigurationWords);
        // A missing file gives null instead of throwing.
        assertNull(reader.fopen(Images.path("image8bit.hex") + ".missing"));
    }

    @Test
    void rangesAboveTheProgramMemoryOrNoLongerReadableAreNotCopied(@TempDir Path dir) throws Exception {
        MemoryModel model = new MemoryModel(DeviceArchitecture.PIC18);
        model.setbyteAlignedprogramMemorySize(0x8000);
        // Only program memory is mapped here.
        model.createProgramMemoryMap();
        HexFileIO reader = new HexFileIO();
        reader.setMemoryModel(model);
        // The type-04 record sets the upper address bits, so the following data byte's address
        // lies far above the 0x8000 map and is not copied.
        Path high = Files.writeString(dir.resolve("high.hex"), ":0200000480007A\n:0100000012ED\n:00000001FF\n");
        reader.fread(reader.fopen(high.toString()));
        assertArrayEquals(Images.erased(0x8000), model.byteAlignedProgramMemory);

        // The file loses its end-of-file record between fopen and fread.
        Path image = Files.copy(Path.of(Images.path("image8bit.hex")), dir.resolve("image.hex"));
        // fopen only finds the file; its content is read by fread, so a change made in between is
        // what fread sees.
        File file = reader.fopen(image.toString());
        // The new content has a data record but no end-of-file record.
        Files.writeString(image, ":0100000012ED\n");
        // The read fails as a whole: not even the 0x12 bound for address 0 is copied.
        assertThrows(IllegalStateException.class, () -> reader.fread(file));
        assertArrayEquals(Images.erased(0x8000), model.byteAlignedProgramMemory);
    }

    @Test
    void textFileGivesTheRecordsInFileOrder() throws Exception {
        String path = Images.path("image32bit.hex");
        MCU32MemoryModel model = new MCU32MemoryModel();
        // The map is created before reading, as with the 8-bit model.
        model.createProgramMemoryMap();
        TextFileIO reader = new TextFileIO();
        reader.setMemoryModel(model);
        reader.fread(reader.fopen(path));

        // Records are kept as bytes without the leading ':', so the lines are compared the same
        // way.
        List<String> lines = Files.readAllLines(Path.of(path)).stream().map(line -> line.substring(1)).collect(Collectors.toList());
        List<String> records = model.hexRecords.stream().map(HexFormat.of().withUpperCase()::formatHex).collect(Collectors.toList());
        // image32bit.hex has seven lines, one record each.
        assertEquals(7, records.size());
        assertEquals(lines, records);
        // A missing file gives null here too.
        assertNull(reader.fopen(path + ".missing"));
    }
}
