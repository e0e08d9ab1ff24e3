package com.microchip.scf.softwarelibraryinterfaces.i2c;

import com.microchip.scf.CommunicationsInterface;

import java.io.IOException;

/**
 * Interface for I2C protocol components. 
 */
public interface I2CSoftwareLibraryCommunicationsInterface<T extends CommunicationsInterface> {

    /**
     * Assign the lower level communications interface to the I2C software library.
     * @param lowerLevelInterface
     */
    void setLowerLevelCommunicationsInterface( T lowerLevelInterface );
    
    /**
     * Set I2C bitrate
     * @param i2Cbitrate_kb I2C bitrate
     * @return result code of the operation
     */
    int setBitrate(int i2Cbitrate_kb) throws IOException;
   
    /**
     * Set I2C address of peripheral
     * @param i2cAddressOfPeripheral I2C address of peripheral
     */
    void setI2CAddress(byte i2cAddressOfPeripheral);
    
    /**
     * Gets the set I2C bus address
     * @return i2CAddress of peripheral
     */
    byte getI2CAddress();
    
    /**
     * Writes an array of bytes to the bus. 
     * @param writeBytes array of bytes to write to the bus
     * @param numberOfBytesToWrite how many bytes. 
     * If a peripheral address NACK is encountered (as indicated by the return)
     * the number of bytes is not written
     * @return success or failure code
     */
    int WriteI2cData(byte[] writeBytes, int numberOfBytesToWrite) throws java.io.IOException;
    
    /**
     * Reads bytes from I2C peripheral.
     * If a peripheral address NACK is encountered (as indicated by the return)
     * the number of bytes is not read. 
     * @param readData
     * @param numberOfBytesToRead
     * @return 0 = command errored OR >0 = command success
     * @throws java.io.IOException
     */
    int ReadI2cData(byte[] readData, int numberOfBytesToRead) throws java.io.IOException;
    
    /**
     * Stops the current I2C transaction
     * @param sendStopSignal Set to '1' to send P signal after current data transfer.
     * @return result code of the operation
     */
    int StopI2cDataTransfer(int sendStopSignal) throws java.io.IOException;
    
    /**
     * Writes an array of bytes to the bus.
     * No stop byte is sent.
     * If a peripheral address NACK is encountered (as indicated by the return)
     * the number of bytes is not written
     * @param writeData array of bytes to write to the bus
     * @param numberOfBytesToWrite how many bytes
     * @return success or failure code
     * @throws java.io.IOException
     */
    int WriteI2cDataNoStop(byte[] writeData, int numberOfBytesToWrite) throws java.io.IOException;
    
    /**
     * Reads from the same slave address without ReStart
     * This command can be used in conjunction with WriteI2cDataNoStop()
     * where the command reads from the slave address where the write operation left off
     * If a peripheral address NACK is encountered (as indicated by the return)
     * the number of bytes is not read.
     * @param readData
     * @param numberOfBytesToRead
     * @return Number of bytes read
     * @throws java.io.IOException
     */
    int RepeatReadI2cData(byte[] readData, int numberOfBytesToRead) throws java.io.IOException;
}
