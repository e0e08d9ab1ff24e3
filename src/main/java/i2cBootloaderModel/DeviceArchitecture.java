package i2cBootloaderModel;

/**
 * Device families the bootloader knows. PIC16 addresses go out halved (word addresses).
 */
public enum DeviceArchitecture {
    PIC16,
    PIC18,
    PIC32
}
