package devicecommands;

import java.io.InputStream;
import java.io.OutputStream;
import packetprocessor.PacketProcessorNoDataPayloadUART;
import protocol.nextchunkgetter.GetNextEraseAddress;
import readFileModel.MemoryModel;

/**
 * Erases program memory from the bootloader offset to the end over UART. The length field
 * carries the number of erase rows; no data is sent.
 */
public class CommandEraseDeviceUART extends CommandWriteDeviceFlashUART {

	public CommandEraseDeviceUART(InputStream commsInputStream, OutputStream commsOutputStream, MemoryModel deviceMemoryModel) {
		super(commsInputStream, commsOutputStream, deviceMemoryModel, (byte) 0x03, 0);
	}

	@Override
	protected void setEraseChunckIterator() {
		addressIterator = new GetNextEraseAddress(deviceMemoryModel);
	}

	@Override
	protected void setPacketProcessorToUse() {
		commandSpecificPacketProcessor = new PacketProcessorNoDataPayloadUART();
	}
}
