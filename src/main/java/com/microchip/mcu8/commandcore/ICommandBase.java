package com.microchip.mcu8.commandcore;

import exceptionclasses.TransactionFailureException;
import i2cBootloaderModel.DeviceArchitecture;
import readFileModel.MemoryModel;

/**
 * A bootloader command: it is given the memory model, the device family, a timeout and a retry
 * count, and then executed.
 */
public interface ICommandBase {

    int execute() throws TransactionFailureException;

    void setMemoryModel(MemoryModel deviceMemoryModel);

    void setDeviceArchitecture(DeviceArchitecture whichDeviceFamily);

    void setTimeout(int timeOut);

    void setRetryCount(int retryCount);
}
