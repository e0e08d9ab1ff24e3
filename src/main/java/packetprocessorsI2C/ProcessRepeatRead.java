/*
 * Builds the same request as the plain read but with code 0x93. Address, length and timeout go
 * unchanged to the inherited transfer call with no data buffer.
 */
package packetprocessorsI2C;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

public class ProcessRepeatRead extends ABridgeReport
{
    public ProcessRepeatRead(CommunicationsInterface communicationClass)
    {
        super(communicationClass);
    }

    public void PackerProcessorRepeatRead(int address, int length, int timeout) throws GenericException
    {
        transfer(0x93, address, length, null, timeout);
    }
}
