/*
 * Builds an outgoing write packet from a CommandModelWrite. packPacket copies the command, length,
 * address and payload into the shared fields, then rejects lengths above 16 bits. It then turns
 * length and address into 4-byte arrays and passes the model's own data array to the subclass
 * pack, which fills it in place.
 */
package packetprocessor;

import exceptionclasses.ValidationException;

import i2cBootloaderModel.CommandModelWrite;

abstract public class APacketProcessor  implements IPacketProcessor
{
    protected  byte command;
    protected long length;
    protected long address;
    protected byte[] lengthProcess;
    protected byte[] addressProcess;
    protected byte[] dataPayload;

    protected abstract void pack(byte[] packedData);

    @Override
    public void packPacket(Object whatModel, int timeOut) throws ValidationException
    {
        command = ((CommandModelWrite)whatModel).command;
        length = ((CommandModelWrite)whatModel).length;
        address = ((CommandModelWrite)whatModel).address;
        dataPayload = ((CommandModelWrite)whatModel).dataPayload;

        validatePacket();

        lengthProcess = longTobyteArray(length); //Process internal length
        addressProcess = longTobyteArray(address); //Process internal address

        pack(((CommandModelWrite)whatModel).data);
    }

    public void validatePacket() throws ValidationException
    {

        // Passes only when length is 0 to 65535. For example, 0x10000 shifts to 1 and throws, and
        // a negative length keeps its sign bits under the shift and throws too.
        if(length>>16 == 0  &&  length>>24 == 0) //Valid
        {
            return;
        }

        throw new ValidationException("Internal packet length field more than two bytes.");
    }

    /********************************Process Data********************************/

    public byte[] longTobyteArray( long  data)
    {
        // Little-endian order: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}, and any bits above the
        // 32nd are dropped.
        byte[] dataConverted = new byte[4];
        for(int i = 0; i < 4; i++)
        {
            dataConverted[i] = (byte)data; //Takes the lower 8 bits
            data >>= 8; //Shift down 8 bits.
        }
        return dataConverted;
    }


}
