package devicecommands;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;
import packetprocessor.PacketProcessorNoDataPayload;
import protocol.nextchunkgetter.GetNextEraseAddress;
import readFileModel.MemoryModel;

/**
 * Erases program memory from the bootloader offset to the end over I2C. The length field carries
 * the number of erase rows; no data is sent.
 */
public class CommandEraseDevice extends CommandWriteDeviceFlash
{
	public CommandEraseDevice(I2CSoftwareLibraryCommunicationsInterface commsInterface, MemoryModel deviceMemoryModel)
	{
		super(commsInterface, deviceMemoryModel, (byte) 0x03, 0);
	}

	@Override
	protected void setEraseChunckIterator()
	{
		addressIterator = new GetNextEraseAddress(deviceMemoryModel);
	}

	@Override
	protected void setPacketProcessorToUse()
	{
		commandSpecificPacketProcessor = new PacketProcessorNoDataPayload();
	}
}
