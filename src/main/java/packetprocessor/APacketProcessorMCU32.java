/*
 * Builds outgoing packets for CommandModelPIC32 models. packPacket copies the command and payload
 * into fields, then the subclass pack writes the frame into the model's data array. validatePacket
 * throws nothing, so every packet goes on to be packed.
 */
package packetprocessor;

import exceptionclasses.ValidationException;

import i2cBootloaderModel.CommandModelPIC32;

abstract public class APacketProcessorMCU32 implements IPacketProcessor
{

    protected  byte command;
    protected byte[] lengthProcess;
    protected byte[] addressProcess;
    protected byte[] dataPayload;

    protected abstract void pack(byte[] packedData);

    @Override
    public void packPacket(Object whatModel, int timeOut) throws ValidationException
    {
        command = ((CommandModelPIC32)whatModel).command;
        dataPayload = ((CommandModelPIC32)whatModel).dataPayload;

        validatePacket();

        // For commands 3 and 4 with writeLength 0, the buffer is sized to the payload plus 5
        // framing bytes. For example, 10 payload bytes give 15: SOH, command, payload, two zeros
        // and EOT. Otherwise the existing data array must already be large enough.
        if((((CommandModelPIC32)whatModel).writeLength == 0) && ((command == 3) || (command == 4)))
        {
            ((CommandModelPIC32)whatModel).data = new byte[((CommandModelPIC32)whatModel).dataPayload.length + 5];
        }
        pack(((CommandModelPIC32)whatModel).data);
    }

    public void validatePacket() throws ValidationException
    {
    }

    /********************************Process Data********************************/

    public byte[] longTobyteArray( long  data)
    {
        byte[] dataConverted = new byte[4];
        for(int i = 0; i < 4; i++)
        {
            dataConverted[i] = (byte)data; //Takes the lower 8 bits
            data >>= 8; //Shift down 8 bits.
        }
        return dataConverted;
    }
}
