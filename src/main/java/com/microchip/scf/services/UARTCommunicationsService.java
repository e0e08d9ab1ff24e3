package com.microchip.scf.services;

import com.microchip.scf.uart.UARTCommunicationsInterface;

import java.util.ServiceLoader;

/**
 * Class which loads the UART service provider using the Meta-INF Service Loader
 * 
 */
public class UARTCommunicationsService 
{
    /**
     * Provides access to the UART communications service.
     * It uses the META-INF directory to find the implementation details of the service.
     * @return A UART service Interface implementation, or null if none is found
     */
    public static UARTCommunicationsInterface getComm() 
    {
        // A new ServiceLoader is built on every call, so providers are looked up again and a new
        // instance is returned each time.
        ServiceLoader<UARTCommunicationsInterface> setLoader = ServiceLoader.load(UARTCommunicationsInterface.class);

        // If several providers are registered, only the first in iteration order is used. The
        // hasNext check keeps next() from throwing.
        if (!setLoader.iterator().hasNext())  {
                return null;
        }
        
         return setLoader.iterator().next();
    }
}
