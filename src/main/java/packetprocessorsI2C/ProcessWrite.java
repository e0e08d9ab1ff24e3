/*
 * Sends the whole data array to address through the inherited transfer call with code 0x90. The
 * length comes from the array, so data cannot be null.
 */
package packetprocessorsI2C;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

public class ProcessWrite extends ABridgeReport
{
    public ProcessWrite(CommunicationsInterface communicationClass)
    {
        super(communicationClass);
    }

    public void PackerProcessorWrite(int address, byte[] data, int timeout) throws GenericException
    {
        transfer(0x90, address, data.length, data, timeout);
    }
}
