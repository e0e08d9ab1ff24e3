/*
 * Writes a five-byte frame of SOH, the command, two zero bytes and EOT into the model's data
 * array.
 */
package packetprocessor;

public class PacketProcessorResetMCU32 extends APacketProcessorMCU32
{
    @Override
    protected void pack(byte[] packedData)
    {
        packedData[0] = 0x01; //SOH
        packedData[1] = command;
        packedData[2] = 0x00;
        packedData[3] = 0x00;
        packedData[4] = 0x04;//EOT End of transmission character
    }
}
