/*
 * Sends a report whose first byte is 0x40 and copies the data bytes of the reply into the caller's
 * buffer. It throws when the reply's second byte is 0x41 or its count byte is 127.
 */
package packetprocessorsI2C;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

public class ProcessGetI2CDataFromUSB extends ABridgeReport
{
    public ProcessGetI2CDataFromUSB(CommunicationsInterface communicationClass)
    {
        super(communicationClass);
    }

    /**
     * Copies the bytes the bridge has read into data and returns the count it reported.
     */
    public int PackerProcessorGetI2CData(int address, byte[] data, int timeout) throws GenericException
    {
        byte[] report = new byte[REPORT_SIZE];
        report[0] = 0x40;
        byte[] reply = exchange(report, timeout);
        int count = reply[3] & 0xFF;
        if (reply[1] == 0x41 || count == 127)
            throw new GenericException(I2C_GET_DATA_FAILURE);
        // At most data.length bytes are copied, so a short buffer keeps only the first part while
        // the returned count is still the full number reported.
        System.arraycopy(reply, 4, data, 0, Math.min(count, data.length));
        return count;
    }
}
