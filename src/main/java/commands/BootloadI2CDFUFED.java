package commands;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;

import exceptionclasses.TransactionFailureException;

import devicecommands.CommandChecksum;
import devicecommands.CommandEraseDevice;
import devicecommands.CommandReadVersionProtocolUSB;
import devicecommands.CommandResetDevice;
import devicecommands.CommandWriteDeviceEE;
import devicecommands.CommandWriteDeviceFlash;

import i2cBootloaderModel.BootloaderModel;
import i2cBootloaderModel.DeviceArchitecture;

import java.io.File;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import observers.ABootloaderObserver;

import fileio.HexFileIO;
import fileio.IFileIO;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

import unified.bootloader.model.UBootModel;

/**
 * Runs one I2C bootload of an 8-bit part in a fixed order: load the hex file, read the bootloader
 * version, adjust block sizes, erase, write flash, optionally write EEPROM and configuration
 * words, check the checksum, then reset.
 */
public class BootloadI2CDFUFED extends ACommand<UBootModel> {
    private static final Logger LOG = Logger.getLogger(BootloadI2CDFUFED.class.getName());
    /**
     * Only a system property of "true" (any case), e.g. -Di2c.skipChecksum=true, sets this; an
     * absent or other value leaves it false.
     */
    boolean propI2cSkipChecksum = false;
    
   /* Driver fields */
    protected String fileName;
    protected ACommandBaseI2C readVersionCommand;
    protected ACommandBaseI2C eraseDeviceCommand;
    protected ACommandBaseI2C checksumCommand;
    protected ACommandBaseI2C resetCommand;
    protected ACommandBaseI2C writeCommand;
    protected ACommandBaseI2C writeCommandEE;
    protected ACommandBaseI2C writeCommandConfig;
    
    IFileIO fileReader = new HexFileIO();
    /**
     * This is only a placeholder. setupDevice replaces it with a model of the configured family
     * before the file reader or any command receives it.
     */
    protected MemoryModel  deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC18);
    protected BootloaderModel model = new BootloaderModel();

    public BootloadI2CDFUFED() {
        this.retryCount = 5;
        this.timeout = 100;
        
        try {
            // Boolean.getBoolean reads a JVM system property, not an environment variable. The
            // catch covers a security manager refusing access, and the default false stays.
            propI2cSkipChecksum = Boolean.getBoolean("i2c.skipChecksum");
        } catch (Exception ex) {
            LOG.log(Level.INFO, "Could not get configuration properties. Using defaults", ex);
        }
    }

    // Set up the read version command
    public void createCommands() {
        // The command keeps the memory model passed here. Call this only after setupDevice has
        // replaced deviceMemoryModel, or it will hold the placeholder.
        readVersionCommand = new CommandReadVersionProtocolUSB(device.getI2CCommunicationInterface(), this.deviceMemoryModel);		// Reads the bootloader version and device ID
        initializeCommands(readVersionCommand, 5, 10000);
    }
    
    // Set up the remaining commands to be used
    public void createAllExceptReadVersion() {
        eraseDeviceCommand = new CommandEraseDevice(device.getI2CCommunicationInterface(), this.deviceMemoryModel);
        checksumCommand = new CommandChecksum(device.getI2CCommunicationInterface(), this.deviceMemoryModel);
        resetCommand = new CommandResetDevice(device.getI2CCommunicationInterface(), this.deviceMemoryModel); 
        writeCommand = new CommandWriteDeviceFlash(device.getI2CCommunicationInterface(), this.deviceMemoryModel);
        writeCommandEE = new CommandWriteDeviceEE(device.getI2CCommunicationInterface(), this.deviceMemoryModel); 
        
        // Every command retries 5 times. Erase and checksum wait 10000 ms per attempt, flash and
        // EEPROM writes 1000 ms, and reset 100 ms.
        initializeCommands(eraseDeviceCommand, 5, 10000);
        initializeCommands(checksumCommand, 5, 10000);
        initializeCommands(resetCommand, 5, 100);
        initializeCommands(writeCommand, 5, 1000);    
        initializeCommands(writeCommandEE, 5, 1000); 
    }
    
    /*** Assemble parameters into deviceMemoryModel object
     * 
     * @param deviceMemoryModel The memory model object to assemble into
     * @param byteAlignedProgramMemorySize The size of program memory for the device (bytes)
     * @param byteAlignedbootloaderOffset Address offset of the bootloader program memory
     * @param byteAlignedEraseRowSize The size of a single erasable unit of program memory
     * @param setbyteAlignedeepromSize The size of the EEPROM (bytes)
     * @param byteAlignedConfigMemoryOffset Address offset of the device configuration words
     * @param setbyteAlignedConfigSize The size of the devices memory for configuration words
     * @param byteAlignedeepromMemoryOffset Address offset of the device EEPROM
     * @param skipErasedFlashLocationsFlag Determines if flash verify operation can ignore erased zones
     * @param setbyteAlignedWriteBlockSize default block size
     */
    public void setMemoryModelForDevice(MemoryModel deviceMemoryModel, 
            int byteAlignedProgramMemorySize, int byteAlignedbootloaderOffset, int byteAlignedEraseRowSize,                
            int setbyteAlignedeepromSize, int byteAlignedConfigMemoryOffset, int setbyteAlignedConfigSize,
            int byteAlignedeepromMemoryOffset, boolean skipErasedFlashLocationsFlag, int setbyteAlignedWriteBlockSize)
    {
        // All sizes and offsets are set before the create calls below. Keep the create calls last
        // if a parameter is added.
        deviceMemoryModel.setbyteAlignedprogramMemorySize(byteAlignedProgramMemorySize);
        deviceMemoryModel.setbyteAlignedbootloaderOffset(byteAlignedbootloaderOffset);
        deviceMemoryModel.setbyteAlignedEraseRowSize(byteAlignedEraseRowSize);
        deviceMemoryModel.setbyteAlignedeepromSize(setbyteAlignedeepromSize);
        deviceMemoryModel.setbyteAlignedeepromMemoryOffset(byteAlignedeepromMemoryOffset);
        deviceMemoryModel.setskipErasedFlashLocationsFlag(skipErasedFlashLocationsFlag);
        deviceMemoryModel.setbyteAlignedWriteBlockSize(setbyteAlignedWriteBlockSize);
        
        deviceMemoryModel.setbyteAlignedconfigurationWordsOffset(byteAlignedConfigMemoryOffset);
        deviceMemoryModel.setbyteAlignedconfigurationWordsSize(setbyteAlignedConfigSize);
        
        // Populate the memory maps
        deviceMemoryModel.createProgramMemoryMap();
        deviceMemoryModel.createEEPROMMap();
        deviceMemoryModel.createConfigurationWordsMap();
    }
                
    /*** Populate the program memory map of a 32 bit memory model
     * 
     * @param mcu32DeviceMemoryModel The memory model whose program memory map is created
     */
    public void setMemoryModelForDevice(MCU32MemoryModel mcu32DeviceMemoryModel) { 
        // This overload only builds the program memory map; it sets no sizes or offsets.
        mcu32DeviceMemoryModel.createProgramMemoryMap();
    }
    
    /*** Assemble parameters into each command object
     * 
     * @param command Command object to be initialized
     * @param retryCount The number of times to re-try the command
     * @param timeout The delay between communication attempts (ms)
     */
    public void initializeCommands(ACommandBaseI2C command, int retryCount, int timeout){
            // Every command gets the same BootloaderModel, so all of them report through the
            // listeners that setupDevice registers on it.
            command.setTimeout(timeout);
            command.setRetryCount(retryCount);
            command.setBootloaderModel(model);
    }
    
    /**
     * The family comes from an exact, case-sensitive match on "PIC16". Any other text, including
     * "pic16", gives a PIC18 model.
     */
    protected void setupDevice(){
        device.setConsoleText(super.timeStamp("Device: " + device.getDeviceName() + " Bootloading started"));        
        // Get device architecture attribute
        deviceMemoryModel = (device.ubootPojo.getDeviceArchitecture().compareTo("PIC16") == 0) ? new MemoryModel(DeviceArchitecture.PIC16) : new MemoryModel(DeviceArchitecture.PIC18);         
 
        // Each field is hex text with an optional "0x" prefix, e.g. "0x8000" parses to 32768. A
        // null field, an uppercase "0X" prefix or a value above 0x7FFFFFFF throws here. This
        // driver always lets flash verify skip erased locations.
        setMemoryModelForDevice(deviceMemoryModel,Integer.parseInt(device.ubootPojo.getProgramMemorySize().replace("0x", ""), 16),
                        Integer.parseInt(device.ubootPojo.getBootloaderOffset().replace("0x", ""), 16),  
                        Integer.parseInt(device.ubootPojo.getByteAlignedEraseRowSize().replace("0x", ""), 16),
                        Integer.parseInt(device.ubootPojo.getSetbyteAlignedeepromSize().replace("0x", ""), 16),
                        Integer.parseInt(device.ubootPojo.getByteAlignedConfigMemoryOffset().replace("0x", ""), 16),
                        Integer.parseInt(device.ubootPojo.getSetbyteAlignedConfigSize().replace("0x", ""), 16), 
                        Integer.parseInt(device.ubootPojo.getByteAlignedeepromMemoryOffset().replace("0x", ""), 16),
                        true,
                        Integer.parseInt(device.ubootPojo.getWriteBlockSize().replace("0x", ""), 16)); 
        
        // Set up the read version command
        createCommands();
         
        // Add any listener for model, i.e., string representing the current version.
        model.addPropertyChangeListener(new ABootloaderObserver() {
            @Override
            public void handleEvent(BootloaderModel value, String whatChanged, String changed){
                // This check runs only when assertions are enabled with -ea; otherwise any
                // property name is handled as a version.
                assert whatChanged.equals("Version");
                // ISO-8859-1 maps each char 0-255 to exactly one byte, so index n here is char n
                // of the reply.
                byte[] changedBytes = changed.getBytes(Charset.forName("ISO-8859-1"));                               
                String fs = "%s)        BLD_VER: %s          Device ID: 0x%02X           FL_ER: %s           FL_WR: %s           User ID: 0x%04X";
                // Bytes 9, 19 and 20 go through %s as signed bytes, so 0x80 prints as -128. The
                // Device ID is byte 16 high and byte 15 low, and the masks drop sign extension:
                // 0x30 and 0xD2 give 0x30D2. The User ID packs bytes 24 down to 21 into one 32-bit
                // value.
                String version=String.format(fs, device.getDeviceName(),
                    changedBytes[9],            // Note: we should add some sanity checks on these...
                (changedBytes[16] << 8 & 0xffff | changedBytes[15] & 0xff),
                changedBytes[19],
                changedBytes[20],
                (changedBytes[24] << 24 & ~0) | (changedBytes[23] << 16 & 0xffffff) | (changedBytes[22] << 8 & 0xffff) | (changedBytes[21] & 0xff));
                // execute later cuts FL_ER and FL_WR back out of this text. The labels and the
                // 11-space padding in fs must stay exactly as they are.
                device.setVersion(version);
                System.out.format("%s: %s%n", whatChanged, version);
            }
        });
        
        model.addConsolePropertyChangeListener(new ABootloaderObserver() {
            @Override
            public void handleEvent(BootloaderModel value, String whatChanged, String changed){
                device.setProgress(changed);
            }
        }); 
    }
    
    @Override
    public void execute() throws TransactionFailureException
  {
        
        // This must come first because it replaces deviceMemoryModel. The file reader below and
        // every command must get the new instance.
        setupDevice();
        // pass memory model
        fileReader.setMemoryModel(this.deviceMemoryModel);
        
        // Strategy for this driver: delay initializing other commands until we
        // read the bootloader version. This will give us more data to work with
        // for validation of config file parameters.  
        
        // Get the file name from the device model
        fileName = device.ubootPojo.getFileName();
        
        // A null or empty file name throws before any bus traffic.
        if( !(fileName == null || fileName.isEmpty()) )
        { 
            File fp = fileReader.fopen(fileName);	// Open the file
            fileReader.fread(fp);               // Read and parse the data from the file into the memory model
        }
        else
        {
            System.out.println("Invalid File");
            throw new TransactionFailureException("Hex File is Invalid");
        }

        /* Boot device */
        // read bootloader version
        device.setConsoleText(super.timeStamp("Reading Version ..."));     
        // This fires the version listener, which sets the device.getVersion() text parsed below.
        readVersionCommand.executeChain();
        device.setConsoleText(super.timeStamp("Bootloader Version Read Successful"));

        // Version String must be complete and correct for the extraction of the FL_ER and FL_WR values to work properly
        // Check if PIC16
              
        if(deviceMemoryModel.deviceFamily.equals(DeviceArchitecture.PIC16))
        {      
            /**
             * For PIC16, a write block size of 64 is reduced to 32
             * and the erase block size is doubled
             */
            
            // erase row size gather
            String parsedEraseSize = "0x"+Integer.toHexString(Integer.parseInt(device.getVersion().subSequence(device.getVersion().indexOf("FL_ER")+7, device.getVersion().indexOf("FL_WR")-11).toString()));
            // The version fields are cut between the label plus ": " (7 chars) and the 11 spaces
            // before the next label. "FL_WR: 64           User ID" yields "64", which is stored as
            // "0x40". If a label is missing, the bounds are invalid and this throws.
            Integer convertedEraseValue = Integer.parseInt(device.ubootPojo.getByteAlignedEraseRowSize().replace("0x", ""), 16);                    
            String parsedWriteSize = "0x"+Integer.toHexString(Integer.parseInt(device.getVersion().subSequence(device.getVersion().indexOf("FL_WR")+7, device.getVersion().indexOf("User ID")-11).toString()));
            Integer convertedWriteValue = Integer.parseInt(device.ubootPojo.getWriteBlockSize().replace("0x", ""), 16);
                        
            device.ubootPojo.setWriteBlockSize(parsedWriteSize);
            
            // PIC16 Exceptions
            if (convertedWriteValue==64) {
                // A configured write block of 64 becomes 32; every other value passes through
                // unchanged.
                convertedWriteValue = 32;
            }          
            // The memory model gets the configured size. Only the device model's text takes the
            // value from the version.
            deviceMemoryModel.setbyteAlignedWriteBlockSize(convertedWriteValue);
               
            // Erase Block
            device.ubootPojo.setByteAlignedEraseRowSize(parsedEraseSize);
            // A configured erase row of 0x20 (32) becomes 64 here.
            convertedEraseValue *= 2;
            deviceMemoryModel.setbyteAlignedEraseRowSize(convertedEraseValue);
        }
        else
        {
            // Extract eraseblocksize from version
            String parsedEraseSize = "0x"+Integer.toHexString(Integer.parseInt(device.getVersion().subSequence(device.getVersion().indexOf("FL_ER")+7, device.getVersion().indexOf("FL_WR")-11).toString()));
            // FL_ER is cut between "FL_ER: " and the 11 spaces before "FL_WR". The same example
            // gives "0x40" for a value of 64.
            Integer convertedEraseValue = Integer.parseInt(device.ubootPojo.getByteAlignedEraseRowSize().replace("0x", ""), 16);                    
            
            // Extract write block size from version
            String parsedWriteSize = "0x"+Integer.toHexString(Integer.parseInt(device.getVersion().subSequence(device.getVersion().indexOf("FL_WR")+7, device.getVersion().indexOf("User ID")-11).toString()));  
            Integer convertedWriteValue = Integer.parseInt(device.ubootPojo.getWriteBlockSize().replace("0x", ""), 16);
                        
            device.ubootPojo.setWriteBlockSize(parsedWriteSize);
            // On non-PIC16 parts the configured write and erase sizes reach the memory model
            // unchanged.
            deviceMemoryModel.setbyteAlignedWriteBlockSize(convertedWriteValue);
             
            // Add device internal erase row size
            device.ubootPojo.setByteAlignedEraseRowSize(parsedEraseSize);
            deviceMemoryModel.setbyteAlignedEraseRowSize(convertedEraseValue);
        }
         
        // Populate the driver with the remaining command objects
        createAllExceptReadVersion();
        
        // Erase device
        device.setConsoleText(super.timeStamp("Erasing Device ..."));
        // The commands created just above share deviceMemoryModel, so the block sizes set earlier
        // are already in place for erase and write.
        eraseDeviceCommand.executeChain();
        device.setConsoleText(super.timeStamp("Erase Successful"));
        // Program flash        
        device.setConsoleText(super.timeStamp("Programming Flash ..."));          
        writeCommand.executeChain();
        device.setConsoleText(super.timeStamp("Flashed Programmed"));           
        // Program EEPROM
        if( device.ubootPojo.getProgramEEData().compareTo("Enabled") == 0 ) {
            // This step runs only when the field is exactly "Enabled", case-sensitive.
            device.setConsoleText(super.timeStamp("Programming EEData ..."));
            writeCommandEE.executeChain();
            device.setConsoleText(super.timeStamp("EEData Programmed"));
        }
        // Program device configuration words
        if( device.ubootPojo.getProgramConfigurationWords().compareTo("Enabled") == 0 ) {
            device.setConsoleText(super.timeStamp("Programming Configuration Words ..."));
            // No I2C command writes configuration words yet, so writeCommandConfig stays null and
            // this step is skipped.
            if (writeCommandConfig != null) {
                writeCommandConfig.executeChain();
                device.setConsoleText(super.timeStamp("Configuration Words Programmed"));
            } else {
                device.setConsoleText(super.timeStamp("Configuration Words Not Yet Supported"));
            }
        }
        /* now that we've programmed the device, verify the checksum */                      
        if (!propI2cSkipChecksum) {
            device.setConsoleText(super.timeStamp("Retrieving Checksum ..."));
            // This step is skipped entirely when i2c.skipChecksum is true; the reset still
            // follows.
            checksumCommand.executeChain();
            device.setConsoleText(super.timeStamp("Checksum Matched"));
        }
        //	Send the reset command to cause the device to reset and begin running
        //  the application.
        device.setConsoleText(super.timeStamp("Resetting Device"));
        // The reset is sent last, so the application starts only after every write and the
        // checksum step.
        resetCommand.executeChain();
        device.setConsoleText(super.timeStamp("Device Reset"));
        device.setConsoleText(super.timeStamp("Device: " + device.getDeviceName() + " Bootloading Successful"));
  }
  
    @Override
    public void setDataModel(UBootModel model) {
        this.device = model;
    }

    @Override
    public UBootModel getDataModel() {
       return this.device;		
    }
}
