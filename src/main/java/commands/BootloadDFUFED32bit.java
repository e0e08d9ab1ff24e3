package commands;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import devicecommands.CommandChecksumMCU32;
import devicecommands.CommandEraseDeviceMCU32;
import devicecommands.CommandReadVersionProtocolUARTMCU32;
import devicecommands.CommandResetDeviceMCU32;
import devicecommands.CommandWriteDeviceFlashMCU32;

import i2cBootloaderModel.BootloaderModel;
import i2cBootloaderModel.DeviceArchitecture;

import java.io.File;
import java.nio.charset.Charset;

import observers.ABootloaderObserver;

import fileio.IFileIO;
import fileio.TextFileIO;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

import unified.bootloader.model32bit.UBootModel32bit;

/**
 * The BootLoaderDFUFED32bit class contains logic to perform a bootload
 * operation to the selected DFU Feature Enabled (DFUFED) device that will take
 * place during execution.
 *
 */
public class BootloadDFUFED32bit extends ACommand<UBootModel32bit> {

    /**
     * The fileName variable represents that Hex file the memory model will be
     * operating on.
     *
     */
    protected String fileName;

    /**
     * The reader used to load the file into the memory model
     */
    IFileIO fileReader;

    /**
     * The file reader and all MCU32 commands use mcu32DeviceMemoryModel; this model is only
     * configured in setupDevice.
     */
    protected MemoryModel deviceMemoryModel;

    /**
     * Each BootloadDFUFED32bit has its own model and the memory map it holds.
     */
    private final MCU32MemoryModel mcu32DeviceMemoryModel = new MCU32MemoryModel();
    /**
     * The bootloader model that keeps track of what the bootloader is doing
     */
    protected BootloaderModel model;

    /**
     * The readVersionCommand variable will be used to execute the command that
     * will read the version in the device.
     *
     */
    protected ACommandBase readVersionCommand;

    /**
     * The eraseDeviceCommand variable will be used to execute the command that
     * will erase the device
     *
     */
    protected ACommandBase eraseDeviceCommand;

    /**
     * The checksumCommand variable will be used to execute the command that will
     * run a checksum algorithm to check the data sent to the microcontroller is
     * correct
     *
     */
    protected ACommandBase checksumCommand;

    /**
     * The resetCommand variable will be used to execute the command that will
     * full reset the microcontroller
     *
     */
    protected ACommandBase resetCommand;

    /**
     * The writeCommand variable will be used to execute the command that will
     * write packet data to the microcontroller
     *
     */
    protected ACommandBase writeCommand;

    /**
     * The writeCommandEE variable will be used to execute the command that will
     * write packet data to the EEPROM of the microcontroller
     *
     */
    protected ACommandBase writeCommandEE;

    /**
     * The writeCommandConfig variable will be used to execute the command that
     * will write packet data to the Configuration Words of the microcontroller
     *
     */
    protected ACommandBase writeCommandConfig;

    /**
     * The BootLoaderDFUFED32bit constructor, creates the file reader, memory
     * model and bootloader model.
     *
     */
    public BootloadDFUFED32bit() {
        // The 32-bit flow reads its image with TextFileIO, not HexFileIO.
        fileReader = new TextFileIO();
        deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC32);
        model = new BootloaderModel();
        this.retryCount = 5;
        this.timeout = 100;

    }

    /**
     * Creates a pointer for the CommandReadVersionProtocolUARTMCU32
     */
    public void createCommands() {
        // Any exception while building the command is printed and rethrown, so the bootload
        // fails with its cause. setDataModel must be called first.
        try {
            // Construct commands
            this.readVersionCommand = new CommandReadVersionProtocolUARTMCU32(this.device.getInputStream(), this.device.getOutputStream(), this.mcu32DeviceMemoryModel);
            // Assign the retryCount and timeout values for each command
            this.initializeCommands(this.readVersionCommand, 5, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Creates a pointer for all commands except Read Version.
     */
    public void createAllExceptReadVersion() {
        // These are built only after the version read, and they get mcu32DeviceMemoryModel, not
        // deviceMemoryModel.
        this.eraseDeviceCommand = new CommandEraseDeviceMCU32(this.device.getInputStream(), this.device.getOutputStream(), this.mcu32DeviceMemoryModel);
        this.writeCommand = new CommandWriteDeviceFlashMCU32(this.device.getInputStream(), this.device.getOutputStream(), this.mcu32DeviceMemoryModel);
        this.checksumCommand = new CommandChecksumMCU32(this.device.getInputStream(), this.device.getOutputStream(), this.mcu32DeviceMemoryModel);
        this.resetCommand = new CommandResetDeviceMCU32(this.device.getInputStream(), this.device.getOutputStream(), this.mcu32DeviceMemoryModel);
        // Assign the retryCount and timeout values for each command
        this.initializeCommands(this.eraseDeviceCommand, 5, 10000);
        this.initializeCommands(this.writeCommand, 5, 1000);
        this.initializeCommands(this.checksumCommand, 5, 10000);
        this.initializeCommands(this.resetCommand, 5, 100);
    }

    /**
     * set memoryModelForDevice(). This method allows the user to set each memory
     * value of a device.
     *
     * @param deviceMemoryModel  — The memory model to configure
     * @param programMemSize     — The size of the program memory
     * @param bootloaderOffset   — The offset of the bootloader
     * @param deviceEraseRowSize — The size of the device erase row
     * @param eeSizeValue        — the size of the eeprom
     * @param configWordsAddr    — the address to config words
     * @param configSizeValue    — the size of the config
     * @param eeAddrValue        — the address to eeprom
     * @param skipErased         — skip the flash location
     * @param writeSize          — the size to write in bytes
     */
    public void setMemoryModelForDevice(MemoryModel deviceMemoryModel, int programMemSize, int bootloaderOffset, int deviceEraseRowSize, int eeSizeValue, int configWordsAddr, int configSizeValue, int eeAddrValue, boolean skipErased, int writeSize) {

        // All sizes and offsets must be set before the create*Map calls below, which build the
        // maps from them.
        deviceMemoryModel.setbyteAlignedprogramMemorySize(programMemSize);
        deviceMemoryModel.setbyteAlignedbootloaderOffset(bootloaderOffset);
        deviceMemoryModel.setbyteAlignedEraseRowSize(deviceEraseRowSize);
        deviceMemoryModel.setbyteAlignedeepromSize(eeSizeValue);
        deviceMemoryModel.setbyteAlignedeepromMemoryOffset(eeAddrValue);
        deviceMemoryModel.setskipErasedFlashLocationsFlag(skipErased);
        deviceMemoryModel.setbyteAlignedWriteBlockSize(writeSize);
        
        deviceMemoryModel.setbyteAlignedconfigurationWordsOffset(configWordsAddr);
        deviceMemoryModel.setbyteAlignedconfigurationWordsSize(configSizeValue);
        // Creates the map based on the user inputs
        deviceMemoryModel.createProgramMemoryMap();
        deviceMemoryModel.createEEPROMMap();
        deviceMemoryModel.createConfigurationWordsMap();
    }

    /**
     * set memoryModelForDevice(). Creates the program memory map of the passed
     * 32-bit memory model.
     *
     * @param mcu32DeviceMemoryModel — the 32-bit memory model
     */
    public void setMemoryModelForDevice(MCU32MemoryModel mcu32DeviceMemoryModel) {
        mcu32DeviceMemoryModel.createProgramMemoryMap();
    }

    /**
     * Initializes the fields of the passed in class
     *
     * @param command
     * @param retryCount
     * @param timeout
     */
    public void initializeCommands(ACommandBase command, int retryCount, int timeout) {
        // All commands share this.model, so the listeners added in setupDevice receive every
        // command's events.
        command.setTimeout(timeout);
        command.setRetryCount(retryCount);
        command.setBootloaderModel(this.model);
    }

    /**
     * Initializes the memory model for the device and constructs needed
     * commands.
     */
    protected void setupDevice() {
        this.device.setConsoleText(super.timeStamp("Device: " + this.device.getDeviceName() + " Bootloading started"));
        this.deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC32);
        this.setMemoryModelForDevice(deviceMemoryModel, 65536, 768, 64, 256, 3145728, 14, 15728640, false, 64);
        // Each field is hex text with an optional lowercase "0x", e.g. "0x10000" gives 65536.
        // "0X", non-hex text or values above 0x7FFFFFFF throw NumberFormatException, and null
        // throws NullPointerException. Erased locations are not skipped here.
        this.setMemoryModelForDevice(this.deviceMemoryModel, Integer.parseInt(this.device.ubootPojo32Bit.getProgramMemorySize().replace("0x", ""), 16), 
                Integer.parseInt(this.device.ubootPojo32Bit.getBootloaderOffset().replace("0x", ""), 16),
                Integer.parseInt(this.device.ubootPojo32Bit.getByteAlignedEraseRowSize().replace("0x", ""), 16),
                Integer.parseInt(this.device.ubootPojo32Bit.getSetbyteAlignedeepromSize().replace("0x", ""), 16),
                Integer.parseInt(this.device.ubootPojo32Bit.getByteAlignedConfigMemoryOffset().replace("0x", ""), 16),
                Integer.parseInt(this.device.ubootPojo32Bit.getSetbyteAlignedConfigSize().replace("0x", ""), 16),
                Integer.parseInt(this.device.ubootPojo32Bit.getByteAlignedeepromMemoryOffset().replace("0x", ""), 16),
                false,
                Integer.parseInt(this.device.ubootPojo32Bit.getWriteBlockSize().replace("0x", ""), 16));
        // The MCU32 map must exist before createCommands hands this model to the version command.
        this.setMemoryModelForDevice(mcu32DeviceMemoryModel);
        this.createCommands();
        model.addPropertyChangeListener(new ABootloaderObserver() {
            public void handleEvent(BootloaderModel value, String whatChanged, String changed) {
                // Every property change is formatted as a version record; the assert checks the
                // name only when assertions are enabled.
                assert (whatChanged.equals("Version"));

                String version;
                // ISO-8859-1 maps each char 0–255 to one byte, so changedBytes[i] equals the i-th
                // char. The text needs at least 26 chars, or the indexing throws
                // ArrayIndexOutOfBoundsException.
                byte[] changedBytes = changed.getBytes(Charset.forName("ISO-8859-1"));
                // This class never parses the text back, so it only feeds device.setVersion and
                // the console.
                String fs = "%s)        BLD_VER: %s          Device ID: 0x%02X           FL_ER: %s           FL_WR: %s           User ID: 0x%04X";
                // Bytes 16–17 and 22–25 are little-endian, and the 0xff masks stop sign extension.
                // For example, 22..25 = 0x78, 0x56, 0x34, 0x12 give User ID 0x12345678. %s prints
                // bytes 10, 20 and 21 as signed decimals.
                Object[] objArray = {
                    device.getDeviceName(),
                    changedBytes[10],
                    (((changedBytes[17] << 8) & 0xffff) | (changedBytes[16] & 0xff)),
                    changedBytes[20],
                    changedBytes[21],
                    ((changedBytes[25] << 24) & 0xffffffff) | ((changedBytes[24] << 16) & 0xffffff) | ((changedBytes[23] << 8) & 0xffff) | (changedBytes[22] & 0xff)
                };
                version = String.format(fs, objArray);

                device.setVersion(version);

                System.out.format("%s: %s%n", whatChanged, version);
            }
        });

        model.addConsolePropertyChangeListener(new ABootloaderObserver() { // Setting the progressbar to the progress value
            @Override
            public void handleEvent(BootloaderModel value, String whatChanged, String changed) {
                device.setProgress(changed);
            }
        });

    }

    /**
     * The execute method. Will perform all invoker need operations to
     * successfully bootload a device. If an error occurs, an exception will be
     * thrown to the calling class.
     *
     * @throws TransactionFailureException — Thrown if an error occurs in the
     *                                     execution of this method.
     */
    @Override
    public void execute() throws TransactionFailureException {
        // setupDevice runs before the file-name check, so the start message and listeners are in
        // place even if the file is rejected.
        setupDevice();

        // The reader gets this driver's MCU32 model, which is the one the commands were given.
        fileReader.setMemoryModel(this.mcu32DeviceMemoryModel);  // Telling the fileReader what size to read in
        this.fileName = this.device.ubootPojo32Bit.getFileName();   // Getting the fileName from the model

        // A null or empty name throws TransactionFailureException before any command runs.
        if (this.fileName != null && !this.fileName.isEmpty()) {
            File fp = fileReader.fopen(this.fileName);  // Opening the file
            fileReader.fread(fp);                       // Reading the file

            this.device.setConsoleText(super.timeStamp("Reading Version ..."));
            readVersionCommand.executeChain();

            this.device.setConsoleText(super.timeStamp("Bootloader Version Read Successful"));

            // Creates Commands that will be executed
            this.createAllExceptReadVersion();

            // Flash is erased before it is programmed.
            this.device.setConsoleText(super.timeStamp("Erasing Device ..."));
            this.eraseDeviceCommand.executeChain();
            this.device.setConsoleText(super.timeStamp("Erase Successful"));

            this.device.setConsoleText(super.timeStamp("Programming Flash ..."));
            this.writeCommand.executeChain();
            this.device.setConsoleText(super.timeStamp("Flashed Programmed"));

            // No EE, configuration or checksum step runs in this flow; the reset follows the flash
            // write directly.
            this.device.setConsoleText(super.timeStamp("Resetting Device"));
            this.resetCommand.executeChain();
            this.device.setConsoleText(super.timeStamp("Device Reset"));

            this.device.setConsoleText(super.timeStamp("Device: Bootloaded Successful"));

        } else {
            System.out.println("Invalid File");

            // Throwing an exception that will be caught by the calling class
            throw new TransactionFailureException("Hex File is Invalid");
        }
    }

    /**
     * The setDataModel method. Sets the object that is passed as the current
     * data model.
     *
     * @param model
     */
    @Override
    public void setDataModel(UBootModel32bit model) {
        // Call this before execute(); setupDevice and createCommands read device without a null
        // check.
        this.device = model;
    }

    /**
     * The getDataModel method. Returns the current data model.
     *
     * @return device
     */
    @Override
    public UBootModel32bit getDataModel() {
        return this.device;
    }
}
