/*
 * Works like the plain write but with code 0x94: the full data array and its length go to address
 * through the inherited transfer call.
 */
package packetprocessorsI2C;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

public class ProcessWriteNoStop extends ABridgeReport
{
    public ProcessWriteNoStop(CommunicationsInterface communicationClass)
    {
        super(communicationClass);
    }

    public void PackerProcessorWriteNoStop(int address, byte[] data, int timeout) throws GenericException
    {
        transfer(0x94, address, data.length, data, timeout);
    }
}
