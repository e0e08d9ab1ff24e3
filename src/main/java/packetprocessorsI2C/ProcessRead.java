/*
 * Asks for a read of length bytes at address by passing code 0x91, and no data buffer, to the
 * inherited transfer call.
 */
package packetprocessorsI2C;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

public class ProcessRead extends ABridgeReport
{
    public ProcessRead(CommunicationsInterface communicationClass)
    {
        super(communicationClass);
    }

    public void PackerProcessorRead(int address, int length, int timeout) throws GenericException
    {
        transfer(0x91, address, length, null, timeout);
    }
}
