package devicecommands;

import java.io.InputStream;
import java.io.OutputStream;
import readFileModel.MCU32MemoryModel;

/**
 * USB form of the MCU32 read-version request, in 64-byte frames both ways.
 */
public class CommandReadVersionProtocolUSBMCU32 extends CommandReadVersionProtocolUARTMCU32
{
	public CommandReadVersionProtocolUSBMCU32(InputStream commsInputStream, OutputStream commsOutputStream, MCU32MemoryModel deviceMemoryModel)
	{
		super(commsInputStream, commsOutputStream, deviceMemoryModel);
		model.writeLength = 64;
		model.readLengthExpected = 64;
		model.allocateReadWriteBufferMemory();
	}
}
