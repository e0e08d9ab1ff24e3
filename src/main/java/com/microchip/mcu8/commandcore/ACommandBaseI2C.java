package com.microchip.mcu8.commandcore;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import i2cBootloaderModel.BootloaderModel;
import i2cBootloaderModel.DeviceArchitecture;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.IPacketProcessor;
import packetprocessor.PacketProcessorReadData;
import packetprocessor.PacketProcessorReadDataMCU32;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

/**
 * Abstract base class for commands to be used with the I2C software
 * library only. Gives access to the I2C software library.
 */
abstract public class ACommandBaseI2C implements ICommandBase {
    /**
     * Timeout for which to wait for the response when sending a packet.
     */
    protected int timeOut = 100;
    /**
     * Number of retries for a transaction.
     */
    protected int retryCount = 5;
    /**
     * Packet processor for the generic read data packets.
     */
    protected PacketProcessorReadData processReadData;
    /**
     * Packet processor for the generic read data packets for MCU32.
     */
    protected PacketProcessorReadDataMCU32 processReadDataMCU32;
    /**
     * Reference to a packet processor for command specific packet processing.
     */
    protected IPacketProcessor commandSpecificPacketProcessor;
    /**
     * I2C software library.
     */
    public I2CSoftwareLibraryCommunicationsInterface i2cInterface = null;
    /**
     * Device bootloader model data 
     */
    public BootloaderModel modelBootloader = null;
    /**
     * Device flash model data
     */
    public MemoryModel deviceMemoryModel = null;
    /**
     * Input stream
     */
    public InputStream bootloaderInputStream = null;
    /**
     * Output stream
     */
    public OutputStream bootloaderOutputStream = null;
    /**
     * MCU32 Device flash model data
     */
    public MCU32MemoryModel mcu32DeviceMemoryModel = null;
            
    /**
     * Next command run by executeChain; null ends the chain. Typed as ACommandBaseI2C, so a chain
     * cannot mix these commands with ACommandBase commands.
     */
    ACommandBaseI2C nextCommand;

    /**
     * Verify and execute the command.
     * Override this method to implement your own processing. 
     * Can throw exceptions if execution fails.
     * @return NO_ERROR if the command executes successfully. 
     * @throws exceptionclasses.TransactionFailureException 
     */    
    public abstract int process() throws TransactionFailureException;
    
    /**
     * Override this method to do command dependent parameter validation.
     * Should throw an exception with a meaningful error description
     * when validations fail. 
     * @return  0 on successful validation.
     * @throws exceptionclasses.ValidationException
     */
    public abstract int validateLevel2() throws ValidationException;

    /**
     * Override this method to allow the implementation of the depended command to set
     * its own packet processor.
     */
    protected abstract void setPacketProcessorToUse();
    
    /**
     * Creates the packet processor for the generic read data packets.
     */
    public void setProcessReadData()
    {
        // Each call creates a new processor and replaces any earlier one.
        processReadData = new PacketProcessorReadData();
    }
    
    /**
     * Creates the packet processor for the generic read data packets for MCU32.
     */
    public void setProcessReadDataMCU32()
    {
        processReadDataMCU32 = new PacketProcessorReadDataMCU32();
    }
    
    /**
     * Pass null to end the chain. The chain must end in null; a link back to this or an earlier
     * command keeps executeChain recursing without end.
     */
    public void setNextCommand( ACommandBaseI2C nextCommand)
    {
        this.nextCommand = nextCommand;
    }
    
    /**
     * Runs this command, then each linked command in order, one stack frame per link. The int
     * returned by execute is dropped, so a non-zero result does not stop the chain; only an
     * exception does, and it skips every later command.
     */
    public void executeChain() throws TransactionFailureException
    {
        
        this.execute();
        if( nextCommand != null)
            nextCommand.executeChain();
    }
    
    /**
     * (non-Javadoc)
     * @see ICommandBase#execute()
     */
    @Override
    public int execute() throws TransactionFailureException
    {
        // No validation is done here; validateLevel2 is not called before process.
        return this.process();
    }
    
    /**
     * 
     * @param model 
     */
    public void setBootloaderModel(BootloaderModel model)
    {
        modelBootloader = model;
    }
    
    /**
     * (non-Javadoc)
     * @see ICommandBase#setMemoryModel(MemoryModel)
     */
    @Override
    public void setMemoryModel(MemoryModel deviceMemoryModel)
    {
        this.deviceMemoryModel = deviceMemoryModel;
    }
    
    @Override
    public void setDeviceArchitecture(DeviceArchitecture whichDeviceFamily)
    {
        // setMemoryModel must be called first; deviceMemoryModel starts as null, so calling this
        // before it throws NullPointerException.
        deviceMemoryModel.deviceFamily = whichDeviceFamily;
    }
    
   /**
     * Overrides setTimeout in interface ICommandBase.
     * @param timeOut the timeOut to set.
     */
    @Override
    public void setTimeout(int timeOut)
    {
        // Stored as given, with no range check, so zero or negative values are kept.
        this.timeOut = timeOut;
    }

    /**
     * (non-Javadoc)
     * @see ICommandBase#setRetryCount(int)
     */
    @Override
    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }
   /**
    * Attach I2C software library, already loaded with a lower level communications interface,
    * to the processing command.
    * @param passedInterface
    */
    public void setI2CInteface( I2CSoftwareLibraryCommunicationsInterface passedInterface )
    {
        // The reference is stored as passed; null is accepted and leaves the command without an
        // I2C library.
        this.i2cInterface = passedInterface;
    }
    
    /**
     * Getter for the passed I2C software library communications interface.
     * @return I2C software library communications interface
     */
    public I2CSoftwareLibraryCommunicationsInterface getI2CInteface( )
    {
        return this.i2cInterface;
    }
}
