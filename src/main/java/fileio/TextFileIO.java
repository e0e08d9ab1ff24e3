package fileio;

import i2cBootloaderModel.DeviceArchitecture;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import readFileModel.MCU32MemoryModel;

/**
 * Reads the 32-bit image, a hex file, as text: each record line (":" and hex digits) becomes the
 * bytes of one record in the MCU32 memory model, in file order.
 */
public class TextFileIO implements IFileIO {

    private MCU32MemoryModel deviceMemoryModel;
    private DeviceArchitecture whichFamily;

    /**
     * Returns null when the file does not exist.
     */
    @Override
    public File fopen(String fileName) {
        File fp = new File(fileName);
        if (!fp.isFile()) {
            System.out.println("IO Exception trigerred. No File Found");
            return null;
        }
        return fp;
    }

    @Override
    public void fread(File fp) {
        try {
            for (String line : Files.readAllLines(fp.toPath())) {
                line = line.trim();
                if (!line.startsWith(":")) {
                    continue;
                }
                byte[] record = new byte[(line.length() - 1) / 2];
                for (int i = 0; i < record.length; i++) {
                    record[i] = (byte) Integer.parseInt(line.substring(1 + 2 * i, 3 + 2 * i), 16);
                }
                deviceMemoryModel.hexRecords.add(record);
            }
        } catch (IOException | NumberFormatException ex) {
            System.out.println("Exception trigerred reading " + fp + ": " + ex);
        }
    }

    @Override
    public void setMemoryModel(Object whatModel) {
        deviceMemoryModel = (MCU32MemoryModel) whatModel;
    }

    @Override
    public void setDeviceArchitecture(DeviceArchitecture whichFamily) {
        this.whichFamily = whichFamily;
    }
}
