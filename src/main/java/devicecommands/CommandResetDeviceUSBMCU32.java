package devicecommands;

import java.io.InputStream;
import java.io.OutputStream;
import readFileModel.MCU32MemoryModel;

/**
 * USB form of the MCU32 reset, in one 64-byte frame.
 */
public class CommandResetDeviceUSBMCU32 extends CommandResetDeviceMCU32
{
	public CommandResetDeviceUSBMCU32(InputStream commsInputStream, OutputStream commsOutputStream, MCU32MemoryModel deviceMemoryModel)
	{
		super(commsInputStream, commsOutputStream, deviceMemoryModel, 64);
	}
}
