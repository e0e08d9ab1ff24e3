/*
 * Builds a write-only reset command for a 32-bit device. The public constructor uses a 5-byte
 * frame, and the protected one lets the USB form pass 64.
 */
package devicecommands;

import i2cBootloaderModel.CommandModelPIC32;
import java.io.InputStream;
import java.io.OutputStream;
import packetprocessor.PacketProcessorResetMCU32;
import readFileModel.MCU32MemoryModel;

/**
 * Resets a 32-bit device so that it starts its application. Nothing is read back.
 */
public class CommandResetDeviceMCU32 extends ACommandBaseExtendedWriteOnlyNoAckMCU32
{
	public CommandResetDeviceMCU32(InputStream commsInputStream, OutputStream commsOutputStream, MCU32MemoryModel deviceMemoryModel)
	{
		this(commsInputStream, commsOutputStream, deviceMemoryModel, 5);
	}

	protected CommandResetDeviceMCU32(InputStream commsInputStream, OutputStream commsOutputStream, MCU32MemoryModel deviceMemoryModel, int writeLength)
	{
		bootloaderInputStream = commsInputStream;
		bootloaderOutputStream = commsOutputStream;
		mcu32DeviceMemoryModel = deviceMemoryModel;
		setCommandModel(new CommandModelPIC32());
		model.command = 0x05;
		// No payload is sent, and the command packs with the same packet processor as the MCU32
		// erase.
		model.dataPayload = null;
		model.writeLength = writeLength;
		// No reply is expected, so dataRead is allocated empty.
		model.readLengthExpected = 0;
		model.allocateReadWriteBufferMemory();
	}

	@Override
	public int validateLevel2()
	{
		// The flag is cleared when reported, so a later call returns 0 unless it is set again.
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
		commandSpecificPacketProcessor = new PacketProcessorResetMCU32();
	}
}
