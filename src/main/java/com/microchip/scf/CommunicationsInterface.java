package com.microchip.scf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Common contract for connection, streams and device naming. UARTCommunicationsInterface and
 * USBCommunicationsInterface extend it, and the I2C software library uses it as the bound for its
 * lower-level interface.
 */
public interface CommunicationsInterface 
{
    /**
     * Connects with the specified device
     * @return true if connected
     * @throws IOException 
     */
    boolean connect() throws IOException;

    /**
     * Disconnects with the specified device
     * @return true if disconnected
     * @throws IOException 
     */
    boolean disconnect() throws IOException;
    
    /**
     * 
     * @return InputStream associated with the connection
     * @throws IOException 
     */
    InputStream getInputStream() throws IOException;
    
    /**
     * 
     * @return OutputStream associated with the connection
     * @throws IOException 
     */
    OutputStream getOutputStream() throws IOException;
    
    /**
     * 
     * @return Connected ports as strings
     * @throws IOException 
     */
    String[] getAttachedDevices() throws IOException;
    
    /**
     * Associates input devicename to the instance
     * @param deviceName 
     */
    void setDeviceName(String deviceName);
    
    /**
     * 
     * @return String name of the connected name
     */
    String getDeviceName();
    
    /**
     * Set a timeout
     * @param timeOut 
     */
    void setTimeOut(int timeOut);
    
    /**
     * 
     * @return if the device interface is open or not
     */
    boolean isOpen();
    
}
