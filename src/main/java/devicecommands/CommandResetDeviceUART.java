/*
 * Builds the UART reset model with command 0x09 and no reply. Its 10-byte frame is the 0x55 sync
 * byte plus the 9-byte header, one byte longer than the I2C reset frame.
 */
package devicecommands;

import i2cBootloaderModel.CommandModelWrite;
import java.io.InputStream;
import java.io.OutputStream;
import packetprocessor.PacketProcessorNoDataPayloadUART;
import readFileModel.MemoryModel;

/**
 * Resets the device over UART so that it starts its application. Nothing is read back.
 */
public class CommandResetDeviceUART extends ACommandBaseExtendedWriteOnlyNoAck {

	public CommandResetDeviceUART(InputStream commsInputStream, OutputStream commsOutputStream, MemoryModel deviceMemoryModel) {
		bootloaderInputStream = commsInputStream;
		bootloaderOutputStream = commsOutputStream;
		this.deviceMemoryModel = deviceMemoryModel;
		setCommandModel(new CommandModelWrite());
		model.command = 0x09;
		model.writeLength = 10;
		model.readLengthExpected = 0;
		model.allocateReadWriteBufferMemory();
	}

	@Override
	public int validateLevel2() {
		// The flag is cleared when reported, so a later call returns 0 unless it is set again.
		if (model.errorStatus) {
			model.errorStatus = false;
			return -1;
		}
		return 0;
	}

	@Override
	protected void setPacketProcessorToUse() {
		// This processor writes the sync byte before the header, which fills the 10-byte frame.
		commandSpecificPacketProcessor = new PacketProcessorNoDataPayloadUART();
	}
}
