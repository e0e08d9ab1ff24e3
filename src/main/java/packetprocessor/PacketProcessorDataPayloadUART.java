package packetprocessor;

/**
 * The UART form of the data frame, after the sync byte 0x55.
 */
public class PacketProcessorDataPayloadUART extends PacketProcessorDataPayload
{
    public PacketProcessorDataPayloadUART()
    {
        headerStart = 1;
    }
}
