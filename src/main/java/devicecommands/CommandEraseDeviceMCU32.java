/*
 * Builds the erase command model for a 32-bit device on the given streams and reports a set device
 * error flag as -1 from validateLevel2. The public constructor uses 5-byte frames, and the
 * protected one lets a subclass such as the USB form pass other frame sizes.
 */
package devicecommands;

import i2cBootloaderModel.CommandModelPIC32;
import java.io.InputStream;
import java.io.OutputStream;
import packetprocessor.PacketProcessorResetMCU32;
import readFileModel.MCU32MemoryModel;

/**
 * Erases a 32-bit device's program memory. Five bytes go out and five come back.
 */
public class CommandEraseDeviceMCU32 extends ACommandBaseExtendedNoDataPayloadMCU32
{
	public CommandEraseDeviceMCU32(InputStream commsInputStream, OutputStream commsOutputStream, MCU32MemoryModel deviceMemoryModel)
	{
		this(commsInputStream, commsOutputStream, deviceMemoryModel, 5, 5);
	}

	protected CommandEraseDeviceMCU32(InputStream commsInputStream, OutputStream commsOutputStream, MCU32MemoryModel deviceMemoryModel, int writeLength, int readLengthExpected)
	{
		bootloaderInputStream = commsInputStream;
		bootloaderOutputStream = commsOutputStream;
		mcu32DeviceMemoryModel = deviceMemoryModel;
		setProcessReadDataMCU32();
		setCommandModel(new CommandModelPIC32());
		// Both lengths must be set before the buffers are allocated, because
		// allocateReadWriteBufferMemory sizes data and dataRead from them.
		model.command = 0x02;
		model.dataPayload = null;
		model.writeLength = writeLength;
		model.readLengthExpected = readLengthExpected;
		model.allocateReadWriteBufferMemory();
	}

	@Override
	public int validateLevel2()
	{
		// The flag is cleared when reported, so a later call returns 0 unless the flag is set
		// again.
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
		// Erase packs with the same packet processor as the MCU32 reset.
		commandSpecificPacketProcessor = new PacketProcessorResetMCU32();
	}
}
