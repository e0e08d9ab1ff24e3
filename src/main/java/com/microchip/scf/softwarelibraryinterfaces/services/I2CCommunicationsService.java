package com.microchip.scf.softwarelibraryinterfaces.services;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import java.util.ServiceLoader;

/**
 * Class which loads the I2C high-level service provider using the Meta-INF Service Loader.
 */
public class I2CCommunicationsService
{

    /**
     * Provides access to the I2C software communications service.
     * It uses the META-INF directory to find the name of the implementation service.
     * @return An I2C high-level software service interface implementation, or null if none is found
     */
    public static I2CSoftwareLibraryCommunicationsInterface getComm() 
    {
        // Uses the raw interface type, so the lower-level interface type parameter is unchecked. A
        // new loader is built each call, giving a new provider instance.
        ServiceLoader<I2CSoftwareLibraryCommunicationsInterface> setLoader = ServiceLoader.load(I2CSoftwareLibraryCommunicationsInterface.class);

        // If several providers are registered, only the first in iteration order is used. The
        // hasNext check keeps next() from throwing.
        if (!setLoader.iterator().hasNext())  {
                return null;
        }
        
         return setLoader.iterator().next();
    }
}
