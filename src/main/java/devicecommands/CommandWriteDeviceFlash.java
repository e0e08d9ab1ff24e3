package devicecommands;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;
import exceptionclasses.ValidationException;
import i2cBootloaderModel.CommandModelWrite;
import packetprocessor.PacketProcessorDataPayload;
import protocol.nextchunkgetter.GetNextWriteBlock;
import readFileModel.MemoryModel;

/**
 * Writes program memory above the bootloader offset over I2C, one write block per frame. The
 * device answers each frame with its header and a status byte, 0x01 when done.
 */
public class CommandWriteDeviceFlash extends ACommandBaseI2CExtendedWithDataPayload
{
	public CommandWriteDeviceFlash(I2CSoftwareLibraryCommunicationsInterface commsInterface, MemoryModel deviceMemoryModel)
	{
		this(commsInterface, deviceMemoryModel, (byte) 0x02, GetNextWriteBlock.flash(deviceMemoryModel).getBlockSize());
	}

	/**
	 * For the commands built like this one: 9 header bytes plus the payload out, 10 bytes back.
	 */
	protected CommandWriteDeviceFlash(I2CSoftwareLibraryCommunicationsInterface commsInterface, MemoryModel deviceMemoryModel, byte command, int payloadLength)
	{
		i2cInterface = commsInterface;
		this.deviceMemoryModel = deviceMemoryModel;
		setProcessReadData();
		setCommandModel(new CommandModelWrite());
		model.command = command;
		model.writeLength = 9 + payloadLength;
		model.readLengthExpected = 10;
		model.allocateReadWriteBufferMemory();
	}

	@Override
	protected void setEraseChunckIterator()
	{
		addressIterator = GetNextWriteBlock.flash(deviceMemoryModel);
	}

	@Override
	public int validateLevel2() throws ValidationException
	{
		// The last byte of the reply is the device's status.
		if (model.dataRead[model.dataRead.length - 1] != 0x01)
		{
			throw new ValidationException("Device did not acknowledge the command.");
		}
		if (model.errorStatus)
		{
			model.errorStatus = false;
			return -1;
		}
		return 0;
	}

	@Override
	protected void setPacketProcessorToUse()
	{
		commandSpecificPacketProcessor = new PacketProcessorDataPayload();
	}
}
