package com.microchip.scf.uart;

import com.microchip.scf.CommunicationsInterface;

/**
 * Adds serial framing settings to the base connection contract. Instances come from
 * CommunicationsFactory.getSerialService, which returns the first registered provider or throws
 * IOException.
 */
public interface UARTCommunicationsInterface extends CommunicationsInterface
{
    /**
     * Sets the baud rate of the hardware
     * @param baudRate 
     */
    void setBaudRate(int baudRate);
    
    /**
     * Sets the parity of the UART
     * @param parity 
     */
    void setParity(boolean parity);
    
    /**
     * Sets the StopBit of the UART
     * @param stopBits 
     */
    void setStopBits(int stopBits);
    
    /**
     * Sets the StartBit of the UART
     * @param startBits 
     */
    void setStartBits(int startBits);
    
    /**
     * 
     * @return Currently set baud rate
     */
    int getBaudRate();
    
    /**
     * 
     * @return Currently set Parity
     */
    boolean getParity();
    
    /**
     * 
     * @return Currently set StopBits
     */
    int getStopBits();
    
    /**
     * 
     * @return Currently set start bits
     */
    int getStartBits();
    
}
