package commands;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import devicecommands.CommandChecksumUART;
import devicecommands.CommandEraseDeviceUART;
import devicecommands.CommandReadVersionProtocolUART;
import devicecommands.CommandResetDeviceUART;
import devicecommands.CommandWriteDeviceConfigUART;
import devicecommands.CommandWriteDeviceEEUART;
import devicecommands.CommandWriteDeviceFlashUART;

import i2cBootloaderModel.BootloaderModel;
import i2cBootloaderModel.DeviceArchitecture;

import java.io.File;
import java.nio.charset.Charset;

import observers.ABootloaderObserver;

import fileio.HexFileIO;
import fileio.IFileIO;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

import unified.bootloader.model.UBootModel;

/**
 * The BootLoaderDFUFED class contains logic to perform a bootload operation to
 * the selected DFU Feature Enabled (DFUFED) device that will take place during
 * execution.
 *
 */
public class BootloadDFUFED extends ACommand<UBootModel> {

    /**
     * The fileName variable represents that Hex file the memory model will be
     * operating on.
     *
     */
    protected String fileName;
    /**
     * The reader used to load the hex file into the memory model
     *
     */
    IFileIO fileReader;

    /**
     * The memory model for a PIC18 and PIC16 device
     *
     */
    protected MemoryModel deviceMemoryModel;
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
     * The checksumCommand variable will be used to execute the command that
     * will run a checksum algorithm to check the data sent to the microcontroller
     * is correct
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
     * The writeCommandEE is used in executing programming of EEDATA to the device
     */
    protected ACommandBase writeCommandEE;

    /**
     * The writeCommandConfig is used in executing programming of ConfigWords
     */
    protected ACommandBase writeCommandConfig;

    /**
     * The BootLoaderDFUFED Constructor, creates the file reader, memory model
     * and bootloader model.
     *
     */
    public BootloadDFUFED() {
        fileReader = new HexFileIO();
        // setupDevice replaces this model with a PIC16 or PIC18 one chosen from ubootPojo.
        // Anything given this object before setupDevice runs keeps the replaced model.
        deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC18);
        model = new BootloaderModel();
        this.retryCount = 5;
        this.timeout = 100;
    }

    /**
     * Creates a pointer for the CommandReadVersionProtocolUART
     */
    public void createCommands() {
        // setDataModel must be called first; with device still null this throws
        // NullPointerException. The command gets the current deviceMemoryModel, so call this only
        // after setupDevice has replaced it.
        this.readVersionCommand = new CommandReadVersionProtocolUART(this.device.getInputStream(), this.device.getOutputStream(), this.deviceMemoryModel);
        this.initializeCommands(this.readVersionCommand, 5, 1000);
    }

    /**
     * Creates a pointer for all commands except Read Version.
     */
    public void createAllExceptReadVersion() {
        // Called only after the version read, so these commands are built after the erase and
        // write sizes on deviceMemoryModel have been updated.
        this.eraseDeviceCommand = new CommandEraseDeviceUART(this.device.getInputStream(), this.device.getOutputStream(), this.deviceMemoryModel);
        this.checksumCommand = new CommandChecksumUART(this.device.getInputStream(), this.device.getOutputStream(), this.deviceMemoryModel);
        this.resetCommand = new CommandResetDeviceUART(this.device.getInputStream(), this.device.getOutputStream(), this.deviceMemoryModel);
        this.writeCommand = new CommandWriteDeviceFlashUART(this.device.getInputStream(), this.device.getOutputStream(), this.deviceMemoryModel);
        this.writeCommandEE = new CommandWriteDeviceEEUART(this.device.getInputStream(), this.device.getOutputStream(), this.deviceMemoryModel);
        this.writeCommandConfig = new CommandWriteDeviceConfigUART(this.device.getInputStream(), this.device.getOutputStream(), this.deviceMemoryModel);

        // Assign the retryCount and timeout values for each command
        this.initializeCommands(this.eraseDeviceCommand, 5, 10000);
        this.initializeCommands(this.checksumCommand, 5, 10000);
        this.initializeCommands(this.resetCommand, 5, 100);
        this.initializeCommands(this.writeCommand, 5, 1000);
        this.initializeCommands(this.writeCommandConfig,5,1000);
        this.initializeCommands(this.writeCommandEE,5,1000);
    }
    /**
     * Initializes memory model for the specified device.
     * @param deviceMemoryModel
     * @param programMemSize
     * @param bootloaderOffset
     * @param deviceEraseRowSize
     * @param eeSizeValue
     * @param configWordsAddr
     * @param configSizeValue
     * @param eeAddrValue
     * @param skipErased
     * @param writeSize 
     */
    public void setMemoryModelForDevice(MemoryModel deviceMemoryModel, int programMemSize, int bootloaderOffset, int deviceEraseRowSize, int eeSizeValue, int configWordsAddr, int configSizeValue, int eeAddrValue, boolean skipErased, int writeSize) {
        // Every size and offset must be set before the create*Map calls below, which build the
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
        deviceMemoryModel.createProgramMemoryMap();
        deviceMemoryModel.createEEPROMMap();
        deviceMemoryModel.createConfigurationWordsMap();

    }

    /**
     * setMemoryModelForDevice(). Creates the program memory map of the passed
     * 32-bit memory model.
     *
     * @param mcu32DeviceMemoryModel — the 32-bit memory model
     */
    public void setMemoryModelForDevice(MCU32MemoryModel mcu32DeviceMemoryModel){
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
        // All commands share this.model, so the listeners added to it in setupDevice receive every
        // command's events.
        command.setTimeout(timeout);
        command.setRetryCount(retryCount);
        command.setBootloaderModel(this.model);
    }

    /**
     * Sets up the device to be operated on.
     *
     */
    protected void setupDevice() {
        this.device.setConsoleText(super.timeStamp("Device: " + this.device.getDeviceName() + " Bootloading started"));
        // Only the exact, case-sensitive string "PIC16" selects PIC16; any other value, including
        // "pic16", gets a PIC18 model.
        this.deviceMemoryModel = ((this.device.ubootPojo.getDeviceArchitecture().compareTo("PIC16") == 0) ? new MemoryModel(DeviceArchitecture.PIC16) : new MemoryModel(DeviceArchitecture.PIC18));
        // Each field is hex text with an optional lowercase "0x", e.g. "0x8000" gives 32768. "0X",
        // non-hex text or values above 0x7FFFFFFF throw NumberFormatException, and a null field
        // throws NullPointerException. Erased flash locations are always skipped here.
        this.setMemoryModelForDevice(this.deviceMemoryModel, Integer.parseInt(this.device.ubootPojo.getProgramMemorySize().replace("0x", ""), 16), 
                Integer.parseInt(this.device.ubootPojo.getBootloaderOffset().replace("0x", ""), 16),
                Integer.parseInt(this.device.ubootPojo.getByteAlignedEraseRowSize().replace("0x", ""), 16),
                Integer.parseInt(this.device.ubootPojo.getSetbyteAlignedeepromSize().replace("0x", ""), 16),
                Integer.parseInt(this.device.ubootPojo.getByteAlignedConfigMemoryOffset().replace("0x", ""), 16),
                Integer.parseInt(this.device.ubootPojo.getSetbyteAlignedConfigSize().replace("0x", ""), 16),
                Integer.parseInt(this.device.ubootPojo.getByteAlignedeepromMemoryOffset().replace("0x", ""), 16),
                true,
                Integer.parseInt(this.device.ubootPojo.getWriteBlockSize().replace("0x", ""), 16));

        // This must follow the model replacement above, because the version command is handed
        // deviceMemoryModel when it is constructed.
        this.createCommands();

        // Bootloader Model Methods
        model.addPropertyChangeListener(new ABootloaderObserver() {
            public void handleEvent(BootloaderModel value, String whatChanged, String changed) {
                // Every property change is formatted as a version record; the assert checks the
                // name only when assertions are enabled.
                assert (whatChanged.equals("Version"));

                String version;
                // ISO-8859-1 maps each char 0–255 to one byte, so changedBytes[i] equals the i-th
                // char. The text needs at least 26 chars, or the indexing below throws
                // ArrayIndexOutOfBoundsException.
                byte[] changedBytes = changed.getBytes(Charset.forName("ISO-8859-1"));
                // execute() slices this text at fixed offsets: 7 chars past "FL_ER" or "FL_WR"
                // (label, colon, space) up to the 11 spaces before the next label. Changing the
                // labels or the spacing breaks that parsing.
                String fs = "%s)        BLD_VER: %s          Device ID: 0x%02X           FL_ER: %s           FL_WR: %s           User ID: 0x%04X";
                // %s prints bytes 10, 20 and 21 as signed decimals. Bytes 16–17 and 22–25 are
                // little-endian, and masking the low bytes with 0xff stops sign extension. For
                // example, 16=0x34 and 17=0x12 give Device ID 0x1234.
                Object[] objArray = {
                    device.getDeviceName(),
                    changedBytes[10],
                    (((changedBytes[17] << 8) & 0xffff) | (changedBytes[16] & 0xff)),
                    changedBytes[20],
                    changedBytes[21],
                    ((changedBytes[25] << 24) & 0xffffffff) | ((changedBytes[24] << 16) & 0xffffff) | ((changedBytes[23] << 8) & 0xffff) | (changedBytes[22] & 0xff)
                };
                version = String.format(fs, objArray);

                // execute() reads this text back through getVersion() to get the erase and write
                // sizes.
                device.setVersion(version);

                System.out.format("%s: %s%n", whatChanged, version);
            }
        });

        // Console Property Change
        model.addConsolePropertyChangeListener(new ABootloaderObserver() { // Setting the progressbar to the progress value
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

        // This must come after setupDevice, which replaces deviceMemoryModel. The reader gets the
        // same model the commands were given.
        fileReader.setMemoryModel(this.deviceMemoryModel);  // Telling the fileReader what size to read in
        this.fileName = this.device.ubootPojo.getFileName();   // Getting the fileName from the model

        // A null or empty name throws TransactionFailureException before any command runs.
        if (this.fileName != null && !this.fileName.isEmpty()) {
            File fp = fileReader.fopen(this.fileName);  // Opening the file
            fileReader.fread(fp);                       // Reading the file

            this.device.setConsoleText(super.timeStamp("Reading Version ..."));
            // The size parsing below reads the text that the Version listener stores through
            // device.setVersion.
            readVersionCommand.executeChain();

            this.device.setConsoleText(super.timeStamp("Bootloader Version Read Successful"));

            // For PIC16, ubootPojo takes the sizes parsed from the version text. deviceMemoryModel
            // takes twice the values ubootPojo held before, e.g. "0x20" gives 64.
            if (this.deviceMemoryModel.deviceFamily.equals(DeviceArchitecture.PIC16)) {
                // The slice is the decimal FL_ER field, e.g. "64" becomes "0x40".
                String parsedEraseSize = "0x" + Integer.toHexString(Integer.parseInt(this.device.getVersion().subSequence(device.getVersion().indexOf("FL_ER") + 7, this.device.getVersion().indexOf("FL_WR") - 11).toString()));
                Integer convertedEraseValue = Integer.parseInt(this.device.ubootPojo.getByteAlignedEraseRowSize().replace("0x", ""), 16);
                String parsedWriteSize = "0x" + Integer.toHexString(Integer.parseInt(this.device.getVersion().subSequence(device.getVersion().indexOf("FL_WR") + 7, this.device.getVersion().indexOf("User ID") - 11).toString()));
                Integer convertedWriteValue = Integer.parseInt(this.device.ubootPojo.getWriteBlockSize().replace("0x", ""), 16);

                this.device.ubootPojo.setWriteBlockSize(parsedWriteSize);
                convertedWriteValue = convertedWriteValue * 2; // the write block size is doubled
                this.deviceMemoryModel.setbyteAlignedWriteBlockSize(convertedWriteValue);

                this.device.ubootPojo.setByteAlignedEraseRowSize(parsedEraseSize);
                convertedEraseValue = convertedEraseValue * 2; // the erase row size is doubled
                this.deviceMemoryModel.setbyteAlignedEraseRowSize(convertedEraseValue);
            } else {    
                // Updating the erase size and write size by the version in the device
            this.device.ubootPojo.setByteAlignedEraseRowSize("0x" + Integer.toHexString(Integer.parseInt(this.device.getVersion().subSequence(device.getVersion().indexOf("FL_ER") + 7, this.device.getVersion().indexOf("FL_WR") - 11).toString())));
            // The FL_ER field is stored in ubootPojo as hex text and then parsed back into the
            // model, e.g. "128" → "0x80" → 128.
            this.deviceMemoryModel.setbyteAlignedEraseRowSize(Integer.parseInt(this.device.ubootPojo.getByteAlignedEraseRowSize().replace("0x", ""), 16));
            // The FL_WR field runs from 7 chars past the label to 11 chars before "User ID", e.g.
            // "64" → "0x40" → 64.
            this.device.ubootPojo.setWriteBlockSize("0x" + Integer.toHexString(Integer.parseInt(this.device.getVersion().subSequence(device.getVersion().indexOf("FL_WR") + 7, this.device.getVersion().indexOf("User ID") - 11).toString())));
            this.deviceMemoryModel.setbyteAlignedWriteBlockSize(Integer.parseInt(this.device.ubootPojo.getWriteBlockSize().replace("0x", ""), 16));
            }
            
            // Populates commands
            createAllExceptReadVersion();

            this.device.setConsoleText(super.timeStamp("Erasing Device ..."));
            // Flash is erased before anything is programmed.
            this.eraseDeviceCommand.executeChain();

            this.device.setConsoleText(super.timeStamp("Erase Successful"));

            this.device.setConsoleText(super.timeStamp("Programming Flash ..."));
            this.writeCommand.executeChain();
            this.device.setConsoleText(super.timeStamp("Flashed Programmed"));
            
            // Program EEDATA if enabled
            if (this.device.ubootPojo.getProgramEEData().compareTo("Enabled") == 0) {
                // This step runs only when the setting is exactly "Enabled"; a null setting throws
                // NullPointerException.
                this.device.setConsoleText(super.timeStamp("Programming EEData ..."));
                this.writeCommandEE.executeChain();
                this.device.setConsoleText(super.timeStamp("EEData Programmed"));
            }
            
            // Program Configuration Words if enabled
            if (this.device.ubootPojo.getProgramConfigurationWords().compareTo("Enabled") == 0) {
                // The same exact "Enabled" match applies here.
                this.device.setConsoleText(super.timeStamp("Programming Configuration Words ..."));
                this.writeCommandConfig.executeChain();
                this.device.setConsoleText(super.timeStamp("Configuration Words Programmed"));
            }


            this.device.setConsoleText(super.timeStamp("Retrieving Checksum ..."));
            // The checksum runs after every write step, and the reset comes last.
            this.checksumCommand.executeChain();
            this.device.setConsoleText(super.timeStamp("Checksum Matched"));

            this.device.setConsoleText(super.timeStamp("Resetting Device"));
            this.resetCommand.executeChain();
            this.device.setConsoleText(super.timeStamp("Device Reset"));

        this.device.setConsoleText(super.timeStamp("Device: " + this.device.getDeviceName() + " Bootloading Successful"));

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
    public void setDataModel(UBootModel model) {
        // Call this before execute() or createCommands(), which read device without a null check.
        this.device = model;
    }

    /**
     * The getDataModel method. Returns the current data model.
     *
     * @return device
     */
    @Override
    public UBootModel getDataModel() {
        return this.device;
    }
}
