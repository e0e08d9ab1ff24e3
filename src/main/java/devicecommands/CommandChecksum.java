/*
 * Builds the I2C checksum command over program memory from the bootloader offset to the end of
 * memory. validateLevel2 compares the last two reply bytes with the checksum computed from the
 * memory model.
 */
package devicecommands;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import exceptionclasses.ValidationException;

import i2cBootloaderModel.CommandModelWrite;
import i2cBootloaderModel.DeviceArchitecture;

import readFileModel.MemoryModel;

public class CommandChecksum extends ACommandBaseI2CExtendedNoDataPayload
{
	public CommandChecksum(I2CSoftwareLibraryCommunicationsInterface commsInterface, MemoryModel deviceMemoryModel)
	{
		i2cInterface = commsInterface;
		this.deviceMemoryModel = deviceMemoryModel;
		setProcessReadData();
		setCommandModel(new CommandModelWrite());
		model.command = 0x08;
		// For example, a size of 0x8000 and an offset of 0x800 give a length of 0x7800, and on
		// PIC16 the address is 0x400.
		model.length = deviceMemoryModel.byteAlignedProgramMemorySize - deviceMemoryModel.byteAlignedBootloaderOffset;
		
		// Override for PIC16 addressing
		if (deviceMemoryModel.deviceFamily.compareTo(DeviceArchitecture.PIC16) == 0)
		{
			model.address = deviceMemoryModel.byteAlignedBootloaderOffset / 2;
		}
		else
		{
			model.address = deviceMemoryModel.byteAlignedBootloaderOffset;
		}		
		
		model.dataPayload = null;
		model.writeLength = 9;
		model.readLengthExpected = 11;
		// Must follow the two length settings, because the buffers are sized from them.
		model.allocateReadWriteBufferMemory();
	}
	
	@Override
	public int validateLevel2() throws ValidationException
	{
		// Only the low 16 bits are compared. For 0x1A2B, dataRead must end with 0x2B then 0x1A,
		// which the print shows as 1A2B.
		int theroreticalChecksum = deviceMemoryModel.calculateChecksumOnFlash();

		System.out.println("Theoretical Checksum:" + String.format("%02X", theroreticalChecksum));
		System.out.println("Receieved Checksum:" + String.format("%02X", model.dataRead[model.dataRead.length - 1]) + String.format("%02X", model.dataRead[model.dataRead.length - 2]));

		// Theoretical checksum is a short
		if (model.dataRead[model.dataRead.length - 2] == (byte) (theroreticalChecksum & 0xff) &&
		 		model.dataRead[model.dataRead.length - 1] == (byte) ((theroreticalChecksum & 0xff00) >> 8))
		{
			// A matching checksum with errorStatus set returns -1 and clears the flag, so the next
			// check starts clean.
			if (model.errorStatus)
			{
				model.errorStatus = false;
				return -1;
			}
			return 0;
		}
		else
		{
			throw new ValidationException("Checksum does not match.");
		}
	}
}
