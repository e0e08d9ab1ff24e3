package com.microchip.scf.factory;

import com.microchip.scf.services.UARTCommunicationsService;
import com.microchip.scf.services.USBHIDCommunicationsService;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;
import com.microchip.scf.softwarelibraryinterfaces.services.I2CCommunicationsService;
import com.microchip.scf.uart.UARTCommunicationsInterface;
import com.microchip.scf.usb.USBCommunicationsInterface;

import java.io.IOException;

/**
 * Class which provides communications service implementation details to the calling method
 * The services are UART, USB or I2C
 * 
 */
public class CommunicationsFactory 
{
    /**
     * A string to signify the HID USB class
     */
    public static String hidUSB = "HID";
    
    /**
     * Returns an exposed UART implementation
     * @throws java.io.IOException
     * @return UART service provider
     */
    public static UARTCommunicationsInterface getSerialService() throws IOException
    {
        // A missing provider is turned into an IOException here, so this method never returns
        // null.
        UARTCommunicationsInterface uartInferfaceProvider = UARTCommunicationsService.getComm();
        if(uartInferfaceProvider == null) {
            throw new IOException("No UART Service Providers found. Please install one.");
        }
        return uartInferfaceProvider;
    }
    
    /**
     * Returns an exposed USB implementation
     * @param usbClass
     * @throws java.io.IOException
     * @return USB service provider
     */
    public static USBCommunicationsInterface getUSBService(String usbClass) throws IOException
    {
        // compareTo needs an exact, case-sensitive match with hidUSB, so "hid" is rejected. A null
        // usbClass throws NullPointerException instead of IOException.
        if(usbClass.compareTo(hidUSB) == 0) {
            USBCommunicationsInterface usbInterfaceProvider = USBHIDCommunicationsService.getComm();
            if(usbInterfaceProvider == null)  {
                throw new IOException("No USB Service Providers found. Please install one.");
            }
            return usbInterfaceProvider;
        } 
        else {
            throw new IOException("USB Class not supported.");
        }
    }
    
    /**
     * Returns an exposed implementation of the I2C software library
     * @throws java.io.IOException
     * @return I2C software library Provider
     */
    public static I2CSoftwareLibraryCommunicationsInterface getI2CService() throws IOException
    {
        // A missing provider is turned into an IOException here, so this method never returns
        // null.
        I2CSoftwareLibraryCommunicationsInterface uartInferfaceProvider = I2CCommunicationsService.getComm();
        if(uartInferfaceProvider == null)  {
            throw new IOException("No I2C Service Providers found. Please install one.");
        }
        return uartInferfaceProvider;
    }

}
