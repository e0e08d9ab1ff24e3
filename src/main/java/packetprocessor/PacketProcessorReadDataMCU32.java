/*
 * Checks the size of a received reply for a CommandModelPIC32. unpackPacket stores the byte count,
 * then validatePacket throws ValidationException whenever it differs from the model's
 * readLengthExpected, whether the reply is shorter or longer.
 */
package packetprocessor;

import exceptionclasses.ValidationException;

import i2cBootloaderModel.CommandModelPIC32;

public class PacketProcessorReadDataMCU32
{
    int lengthReceived;

    public PacketProcessorReadDataMCU32(  )
    {
    }

    public void unpackPacket(int lengthReceived, Object whatModel, int timeOut) throws ValidationException
    {
        // Must be set before validatePacket runs, because that method reads the field, not a
        // parameter.
        this.lengthReceived = lengthReceived;
        validatePacket(((CommandModelPIC32)whatModel));
    }

    void validatePacket( CommandModelPIC32 readVersion) throws ValidationException
    {
        if(readVersion.readLengthExpected != lengthReceived) //Invalid length
        {
            throw new ValidationException("Packet length received does not match the expected length.");
        }
    }
}
