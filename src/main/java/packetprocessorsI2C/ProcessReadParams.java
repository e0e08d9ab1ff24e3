package packetprocessorsI2C;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

public class ProcessReadParams extends ABridgeReport
{
    public ProcessReadParams(CommunicationsInterface communicationClass)
    {
        super(communicationClass);
    }

    /**
     * Engine state 0x25 means the peripheral did not answer. Any other nonzero state is a
     * transfer still in progress.
     */
    public void PackerProcessorReadStatus(int timeout) throws GenericException
    {
        byte[] reply = status(0x00, 0x00, 0, timeout);
        if (reply[1] != 0)
            throw new GenericException(I2C_DEVICE_BUSY);
        if (reply[8] == 0x25)
            throw new GenericException(I2C_DEVICE_TIMEOUT);
        if (reply[8] != 0)
            throw new GenericException(I2C_DEVICE_BUSY);
    }
}
