package devicecommands;

import exceptionclasses.ValidationException;
import i2cBootloaderModel.CommandModelWrite;
import java.io.InputStream;
import java.io.OutputStream;
import packetprocessor.PacketProcessorDataPayloadUART;
import protocol.nextchunkgetter.GetNextWriteBlock;
import readFileModel.MemoryModel;

/**
 * Writes program memory above the bootloader offset over UART, one write block per frame. The
 * device answers each frame with its header and a status byte, 0x01 when done.
 */
public class CommandWriteDeviceFlashUART extends ACommandBaseExtendedWithDataPayload {

	public CommandWriteDeviceFlashUART(InputStream commsInputStream, OutputStream commsOutputStream, MemoryModel deviceMemoryModel) {
		this(commsInputStream, commsOutputStream, deviceMemoryModel, (byte) 0x02, GetNextWriteBlock.flash(deviceMemoryModel).getBlockSize());
	}

	/**
	 * For the commands built like this one: 10 header bytes plus the payload out, 11 bytes back.
	 */
	protected CommandWriteDeviceFlashUART(InputStream commsInputStream, OutputStream commsOutputStream, MemoryModel deviceMemoryModel, byte command, int payloadLength) {
		bootloaderInputStream = commsInputStream;
		bootloaderOutputStream = commsOutputStream;
		this.deviceMemoryModel = deviceMemoryModel;
		setProcessReadData();
		setCommandModel(new CommandModelWrite());
		model.command = command;
		model.writeLength = 10 + payloadLength;
		model.readLengthExpected = 11;
		model.allocateReadWriteBufferMemory();
	}

	@Override
	protected void setEraseChunckIterator() {
		addressIterator = GetNextWriteBlock.flash(deviceMemoryModel);
	}

	@Override
	public int validateLevel2() throws ValidationException {
		// The last byte of the reply is the device's status.
		if (model.dataRead[model.dataRead.length - 1] != 0x01) {
			throw new ValidationException("Device did not acknowledge the command.");
		}
		if (model.errorStatus) {
			model.errorStatus = false;
			return -1;
		}
		return 0;
	}

	@Override
	protected void setPacketProcessorToUse() {
		commandSpecificPacketProcessor = new PacketProcessorDataPayloadUART();
	}
}
