package packetprocessor;

/**
 * The 8-bit header after the UART sync byte 0x55 (10 bytes).
 */
public class PacketProcessorNoDataPayloadUART extends PacketProcessorNoDataPayload
{
    public PacketProcessorNoDataPayloadUART()
    {
        headerStart = 1;
    }
}
