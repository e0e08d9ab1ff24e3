/*
 * Issues a status request with 0x10 as its first argument and treats a nonzero second reply byte
 * as the device being busy.
 */
package packetprocessorsI2C;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

public class ProcessStopXfer extends ABridgeReport
{
    public ProcessStopXfer(CommunicationsInterface communicationClass)
    {
        super(communicationClass);
    }

    public void PackerProcessorStopXfer(int timeout) throws GenericException
    {
        if (status(0x10, 0x00, 0, timeout)[1] != 0)
            throw new GenericException(I2C_DEVICE_BUSY);
    }
}
