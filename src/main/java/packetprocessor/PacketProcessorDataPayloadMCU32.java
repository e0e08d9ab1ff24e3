/*
 * Writes SOH, the command, the payload, two zero bytes and EOT, so the target array needs at least
 * the payload length plus 5 bytes.
 */
package packetprocessor;

public class PacketProcessorDataPayloadMCU32 extends APacketProcessorMCU32
{
    @Override
    protected void pack(byte[] packedData)
    {
        packedData[0] = 0x01; //SOH
        packedData[1] = command;

        System.arraycopy(dataPayload, 0, packedData, 2, dataPayload.length);//Actual data
        int i = dataPayload.length + 2;
        packedData[i++] = 0x00;
        packedData[i++] = 0x00;
        packedData[i++] = 0x04;//EOT End of transmission character
    }
}
