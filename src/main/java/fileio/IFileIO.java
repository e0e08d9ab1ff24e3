package fileio;

import i2cBootloaderModel.DeviceArchitecture;

import java.io.File;

/**
 * Reads an image file into a memory model: fopen opens and checks the file, fread fills the
 * model given by setMemoryModel.
 */
public interface IFileIO {

    File fopen(String fileName);

    void fread(File fp);

    void setMemoryModel(Object whatModel);

    void setDeviceArchitecture(DeviceArchitecture whichFamily);
}
