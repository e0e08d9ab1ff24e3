/*
 * Checks the size of a received reply. unpackPacket stores the byte count, then validatePacket
 * compares it with the CommandModelWrite's readLengthExpected and throws ValidationException on
 * any difference, so both short and long replies are rejected.
 */
package packetprocessor;

import exceptionclasses.ValidationException;

import i2cBootloaderModel.CommandModelWrite;

public class PacketProcessorReadData
{
    int lengthReceived;

    public PacketProcessorReadData(  )
    {

    }

    public void unpackPacket(int lengthReceived, Object whatModel, int timeOut) throws ValidationException
    {
        // Must be set before validatePacket runs, because that method reads the field, not a
        // parameter.
        this.lengthReceived = lengthReceived;
        validatePacket(((CommandModelWrite)whatModel));
    }

    void validatePacket( CommandModelWrite readVersion) throws ValidationException
    {
        if(readVersion.readLengthExpected != lengthReceived) //Invalid length
        {
            throw new ValidationException("Packet length received does not match the expected length.");
        }
    }
}
