/*
 * Requests the version from an MCU32 device over streams using command 0x01, with six-byte frames
 * both ways and no data payload. validateLevel2 only reports and clears errorStatus, so any reply
 * of the right size is accepted.
 */
package devicecommands;

import i2cBootloaderModel.CommandModelPIC32;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorNoDataPayloadMCU32;

import readFileModel.MCU32MemoryModel;

public class CommandReadVersionProtocolUARTMCU32 extends ACommandBaseExtendedNoDataPayloadMCU32
{
	public CommandReadVersionProtocolUARTMCU32(InputStream commsInputStream, OutputStream commsOutputStream, MCU32MemoryModel deviceMemoryModel)
	{
		bootloaderInputStream = commsInputStream;
		bootloaderOutputStream = commsOutputStream;
		mcu32DeviceMemoryModel = deviceMemoryModel; 
		setProcessReadDataMCU32();
		setCommandModel(new CommandModelPIC32());
		model.command = 0x01;
		model.dataPayload = null;
		model.writeLength = 6;
		model.readLengthExpected = 6;
		model.allocateReadWriteBufferMemory();
	}
	
	@Override
	public int validateLevel2() 
	{
		// Returns -1 once for a flagged error and clears it, so the next call returns 0.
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
		commandSpecificPacketProcessor = new PacketProcessorNoDataPayloadMCU32();
	}
}
