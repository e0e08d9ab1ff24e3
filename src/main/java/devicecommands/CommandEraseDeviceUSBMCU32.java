package devicecommands;

import java.io.InputStream;
import java.io.OutputStream;
import readFileModel.MCU32MemoryModel;

/**
 * USB form of the MCU32 erase, in 64-byte frames both ways.
 */
public class CommandEraseDeviceUSBMCU32 extends CommandEraseDeviceMCU32
{
	public CommandEraseDeviceUSBMCU32(InputStream commsInputStream, OutputStream commsOutputStream, MCU32MemoryModel deviceMemoryModel)
	{
		super(commsInputStream, commsOutputStream, deviceMemoryModel, 64, 64);
	}
}
