package packetprocessor;

/**
 * The 8-bit header followed by the data payload. The frame buffer must hold header and payload.
 */
public class PacketProcessorDataPayload extends PacketProcessorNoDataPayload
{
    @Override
    protected void pack(byte[] packedData)
    {
        super.pack(packedData);
        System.arraycopy(dataPayload, 0, packedData, headerStart + 9, dataPayload.length);//Actual data
    }
}
