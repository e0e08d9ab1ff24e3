package packetprocessor;

/**
 * The 8-bit frame header: command, length (2 bytes), unlock key 0x55 0xAA, address (4 bytes),
 * little-endian. On I2C the header starts the frame (9 bytes).
 */
public class PacketProcessorNoDataPayload extends APacketProcessor
{
    /**
     * Where the header starts: 0 on I2C, 1 on UART after the 0x55 sync byte.
     */
    protected int headerStart = 0;

    @Override
    protected void pack(byte[] packedData)
    {
        if (headerStart > 0)
        {
            packedData[0] = 0x55; //Sync
        }
        packedData[headerStart] = command;
        System.arraycopy(lengthProcess, 0, packedData, headerStart + 1, 2);
        packedData[headerStart + 3] = 0x55; //Unlock key
        packedData[headerStart + 4] = (byte) 0xAA;
        System.arraycopy(addressProcess, 0, packedData, headerStart + 5, 4);
    }
}
