package com.microchip.scf.services;

import com.microchip.scf.usb.USBCommunicationsInterface;

import java.util.ServiceLoader;

/**
 * Class which loads the HID USB service provider using the Meta-INF Service Loader
 * 
 */
public class USBHIDCommunicationsService 
{
    /**
     * Provides access to the USB HID communications service.
     * It uses the META-INF directory to find the implementation details of the service.
     * @return A USB HID service Interface implementation, or null if none is found
     */
    public static USBCommunicationsInterface getComm() 
    {
        // A new ServiceLoader is built on every call, so providers are looked up again and a new
        // instance is returned each time.
        ServiceLoader<USBCommunicationsInterface> setLoader = ServiceLoader.load(USBCommunicationsInterface.class);

        // If several providers are registered, only the first in iteration order is used. The
        // hasNext check keeps next() from throwing.
        if (!setLoader.iterator().hasNext())  {
                return null;
        }
        
         return setLoader.iterator().next();
    }
}
