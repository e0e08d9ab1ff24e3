package commands;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import devicecommands.CommandChecksumUSBMCU32;
import devicecommands.CommandEraseDeviceUSBMCU32;
import devicecommands.CommandReadVersionProtocolUSBMCU32;
import devicecommands.CommandResetDeviceUSBMCU32;
import devicecommands.CommandWriteDeviceFlashUSBMCU32;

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
 * Runs a USB bootload of a 32-bit part. It reads a text file into the MCU32 memory model, reads
 * the version, writes flash and resets.
 */
public class BootloadUSBDFUFED32bit extends ACommand<UBootModel32bit> {
    
    /* Driver fields */
        protected String fileName;
        protected ACommandBase readVersionCommand;
        protected ACommandBase eraseDeviceCommand;
        protected ACommandBase checksumCommand;
        protected ACommandBase resetCommand;
        protected ACommandBase writeCommand;
        protected ACommandBase writeCommandEE;
        protected ACommandBase writeCommandConfig;
        IFileIO fileReader = new TextFileIO();
        protected MemoryModel deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC32);
        /**
         * Each driver has its own program memory map, so two bootloads never share an image.
         */
        private final MCU32MemoryModel mcu32DeviceMemoryModel = new MCU32MemoryModel();
        protected BootloaderModel model = new BootloaderModel();
        
        public BootloadUSBDFUFED32bit(){

            this.retryCount = 5;
            this.timeout = 100;

        }

        // Set up the read version command
        public void createCommands(){
            try {
                // An exception here is printed and rethrown, so the bootload fails with its cause.
                readVersionCommand = new CommandReadVersionProtocolUSBMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);		// Reads the bootloader version and device ID
                initializeCommands(readVersionCommand, 5, 1000);
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new IllegalStateException(ex);
            }
        }

        // Set up the remaining commands to be used
        public void createAllExceptReadVersion(){
            eraseDeviceCommand = new CommandEraseDeviceUSBMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);
            writeCommand = new CommandWriteDeviceFlashUSBMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);
            checksumCommand = new CommandChecksumUSBMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);
            resetCommand = new CommandResetDeviceUSBMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);
            
            // Erase, write and checksum wait 10000 ms per attempt and reset waits 100 ms, each
            // with 5 retries.
            initializeCommands(eraseDeviceCommand, 5, 10000);                                                         
            initializeCommands(writeCommand, 5, 10000);
            initializeCommands(checksumCommand, 5, 10000);      
            initializeCommands(resetCommand, 5, 100);                    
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
            mcu32DeviceMemoryModel.createProgramMemoryMap();
        }

        /*** Assemble parameters into each command object
         * 
         * @param command Command object to be initialized
         * @param retryCount The number of times to re-try the command
         * @param timeout The delay between communication attempts (ms)
         */
        public void initializeCommands(ACommandBase command, int retryCount, int timeout){
                command.setTimeout(timeout);
                command.setRetryCount(retryCount);
                command.setBootloaderModel(model);
        }

        protected void setupDevice(){
            device.setConsoleText(super.timeStamp("Device: " + device.getDeviceName() + " Bootloading started"));
            // A fresh PIC32 model is built on every run. The literal defaults below are all
            // overwritten by the second call once every device field parses. Worked values: 0x3 <<
            // 20 is 0x300000 and 0xF << 20 is 0xF00000.
            deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC32);  

            // Default values, replaced by the values of the device model below
            setMemoryModelForDevice(deviceMemoryModel, 0x10000, 0x00300, 0x00040,                  // Program memory, bootloader offset, erase row size
                                    0x00100, 0x3 << 20, 14,               // EEPROM size, configuration words parameters
                                    0xF << 20,                            // EEData offset
                                    false, 0x40);                          // Flash verify flag, write block size
            
            // Fields are hex text with an optional "0x" prefix, e.g. "0x40" gives 64. A null field
            // or an uppercase "0X" prefix throws here. Erased locations are never skipped on
            // verify for this driver.
            setMemoryModelForDevice(deviceMemoryModel,Integer.parseInt(device.ubootPojo32Bit.getProgramMemorySize().replace("0x", ""), 16),
                            Integer.parseInt(device.ubootPojo32Bit.getBootloaderOffset().replace("0x", ""), 16),  
                            Integer.parseInt(device.ubootPojo32Bit.getByteAlignedEraseRowSize().replace("0x", ""), 16),
                            Integer.parseInt(device.ubootPojo32Bit.getSetbyteAlignedeepromSize().replace("0x", ""), 16),
                            Integer.parseInt(device.ubootPojo32Bit.getByteAlignedConfigMemoryOffset().replace("0x", ""), 16),
                            Integer.parseInt(device.ubootPojo32Bit.getSetbyteAlignedConfigSize().replace("0x", ""), 16), 
                            Integer.parseInt(device.ubootPojo32Bit.getByteAlignedeepromMemoryOffset().replace("0x", ""), 16),
                            false,
                            Integer.parseInt(device.ubootPojo32Bit.getWriteBlockSize().replace("0x", ""), 16)); 
           
            // This rebuilds the driver's program map on every run, before the file reader fills it.
            setMemoryModelForDevice(mcu32DeviceMemoryModel);

            // Set up the read version command
            createCommands();

            // Add any listener for model, i.e., string representing the current version.
            model.addPropertyChangeListener(new ABootloaderObserver() {
                @Override
                public void handleEvent(BootloaderModel value, String whatChanged, String changed){
                    assert whatChanged.equals("Version");
                    // ISO-8859-1 maps each char 0-255 to one byte, so the byte indices line up
                    // with the reply's chars.
                    byte[] changedBytes = changed.getBytes(Charset.forName("ISO-8859-1"));                                          
                    String fs = "%s)        BLD_VER: %s          Device ID: 0x%02X           FL_ER: %s           FL_WR: %s           User ID: 0x%04X";
                    
                    // Each offset is one higher than in the I2C driver: version at 10, Device ID
                    // from 17 high and 16 low, FL_ER at 20, FL_WR at 21, and User ID from 25 down
                    // to 22. Bytes printed with %s show as signed, so 0x80 prints as -128.
                    String version=String.format(fs, device.getDeviceName(),
                        changedBytes[10],            // Note: we should add some sanity checks on these...
                    (changedBytes[17] << 8 & 0xffff | changedBytes[16] & 0xff),
                    changedBytes[20],
                    changedBytes[21],
                    (changedBytes[25] << 24 & ~0) | (changedBytes[24] << 16 & 0xffffff) | (changedBytes[23] << 8 & 0xffff) | (changedBytes[22] & 0xff));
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
            // This must run first: it creates readVersionCommand and builds the MCU32 map that the
            // file reader then fills.
            setupDevice();
            // pass memory model
            fileReader.setMemoryModel(mcu32DeviceMemoryModel);

            // Strategy for this driver: delay initializing other commands until we
            // read the bootloader version.

            // Get the file name from the device model
            fileName = device.ubootPojo32Bit.getFileName();

            // A null or empty file name throws before anything is sent to the device.
            if( !(fileName == null || fileName.isEmpty()) )
            { 
                File fp = fileReader.fopen(fileName);   // Open the file
                fileReader.fread(fp);                   // Read and parse the data from the file into the memory model
            }
            else
            {
                System.out.println("Invalid File");
                throw new TransactionFailureException("Hex File is Invalid");
            }

            /* Boot device */
            // read bootloader version
            device.setConsoleText(super.timeStamp("Reading Version ..."));
            // This fires the version listener, which formats the reply and stores it with
            // device.setVersion.
            readVersionCommand.executeChain();
            device.setConsoleText(super.timeStamp("Bootloader Version Read Successful"));

            /* Populate the driver with the remaining command objects */
            createAllExceptReadVersion();
            // Program flash        
            device.setConsoleText(super.timeStamp("Programming Flash ..."));    
            writeCommand.executeChain();
            device.setConsoleText(super.timeStamp("Flashed Programmed"));           
            //	Send the reset command to cause the device to reset and begin running
            //  the application.
            device.setConsoleText(super.timeStamp("Resetting Device"));
            // The reset is sent after the flash write, so the application starts only once
            // programming has finished.
            resetCommand.executeChain();
            device.setConsoleText(super.timeStamp("Device Reset"));
            device.setConsoleText(super.timeStamp("Device: Bootloaded Successful"));
        }

    @Override
    public void setDataModel(UBootModel32bit model) {
        this.device = model;
    }

    @Override
    public UBootModel32bit getDataModel() {
       return this.device;		
    }
}
