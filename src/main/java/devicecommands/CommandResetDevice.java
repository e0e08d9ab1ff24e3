/*
 * Builds the I2C reset model with command 0x09. Its 9-byte frame is exactly the 8-bit header, so
 * no payload follows.
 */
package devicecommands;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;
import i2cBootloaderModel.CommandModelWrite;
import readFileModel.MemoryModel;

/**
 * Resets the device over I2C so that it starts its application. Nothing is read back.
 */
public class CommandResetDevice extends ACommandBaseI2CExtendedWriteOnlyNoAck
{
	public CommandResetDevice(I2CSoftwareLibraryCommunicationsInterface commsInterface, MemoryModel deviceMemoryModel)
	{
		i2cInterface = commsInterface;
		this.deviceMemoryModel = deviceMemoryModel;
		setCommandModel(new CommandModelWrite());
		model.command = 0x09;
		model.writeLength = 9;
		// A zero read length leaves dataRead empty.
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
}
