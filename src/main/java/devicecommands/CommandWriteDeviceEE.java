package devicecommands;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;
import protocol.nextchunkgetter.GetNextWriteBlock;
import readFileModel.MemoryModel;

/**
 * Writes the EEPROM over I2C, one block per frame, with the EEPROM addresses of the hex file.
 */
public class CommandWriteDeviceEE extends CommandWriteDeviceFlash
{
	public CommandWriteDeviceEE(I2CSoftwareLibraryCommunicationsInterface commsInterface, MemoryModel deviceMemoryModel)
	{
		super(commsInterface, deviceMemoryModel, (byte) 0x05, GetNextWriteBlock.eeprom(deviceMemoryModel).getBlockSize());
	}

	@Override
	protected void setEraseChunckIterator()
	{
		addressIterator = GetNextWriteBlock.eeprom(deviceMemoryModel);
	}
}
