/*
 * Sends a status request that carries a divider derived from the kilobit rate, and throws when the
 * reply reports busy.
 */
package packetprocessorsI2C;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

public class ProcessSetBitrate extends ABridgeReport
{
    public ProcessSetBitrate(CommunicationsInterface communicationClass)
    {
        super(communicationClass);
    }

    public void PackerProcessorSetBitrate(int kbit) throws GenericException
    {
        // The divider is 12000000 over the rate in bits minus 3: for 100 kbit, 12000000/100000 =
        // 120, giving 117; a kbit of 0 throws ArithmeticException.
        byte[] reply = status(0x00, 0x20, 12000000 / (kbit * 1000) - 3, 0);
        if (reply[1] != 0 || reply[3] == 0x21)
            throw new GenericException(I2C_DEVICE_BUSY);
    }
}
