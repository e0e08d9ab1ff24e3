/*
 * Writes a fixed six-byte frame of SOH, 0x10, the command, two zero bytes and EOT, so the array
 * needs at least six bytes.
 */
package packetprocessor;

public class PacketProcessorNoDataPayloadMCU32 extends APacketProcessorMCU32
{
    @Override
    protected void pack(byte[] packedData)
    {
        packedData[0] = 0x01; //SOH
        packedData[1] = 0x10;
        packedData[2] = command;//Command
        packedData[3] = 0x00;
        packedData[4] = 0x00;
        packedData[5] = 0x04;//EOT End of transmission character
    }
}
