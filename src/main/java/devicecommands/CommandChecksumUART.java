/*
 * Builds the checksum command for a device reached through input and output streams, covering
 * memory from the bootloader offset to the end of program memory. Its frame is one byte longer
 * each way than the I2C form, and it is packed by PacketProcessorNoDataPayloadUART. validateLevel2
 * matches the last two reply bytes against the computed checksum.
 */
package devicecommands;

import exceptionclasses.ValidationException;

import i2cBootloaderModel.CommandModelWrite;
import i2cBootloaderModel.DeviceArchitecture;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorNoDataPayloadUART;

import readFileModel.MemoryModel;

public class CommandChecksumUART extends ACommandBaseExtendedNoDataPayload {

	public CommandChecksumUART(InputStream commsInputStream, OutputStream commsOutputStream, MemoryModel deviceMemoryModel) {

		bootloaderInputStream = commsInputStream;
		bootloaderOutputStream = commsOutputStream;

		this.deviceMemoryModel = deviceMemoryModel;
		this.setProcessReadData();
		this.setCommandModel(new CommandModelWrite());
		model.command = 0x08;
		// For example, a size of 0x8000 and an offset of 0x800 give 0x7800 bytes; on PIC16 the
		// start address becomes 0x400.
		model.length = deviceMemoryModel.byteAlignedProgramMemorySize - deviceMemoryModel.byteAlignedBootloaderOffset;

		// Override for PIC16 addressing
		if (deviceMemoryModel.deviceFamily.compareTo(DeviceArchitecture.PIC16) == 0) {
			this.model.address = deviceMemoryModel.byteAlignedBootloaderOffset / 2;
		} else {
			this.model.address = deviceMemoryModel.byteAlignedBootloaderOffset;
		}

		model.dataPayload = null;
		model.writeLength = 10;
		model.readLengthExpected = 12;
		// Must run after the lengths are set, because the read and write buffers are sized from
		// them.
		model.allocateReadWriteBufferMemory();
	}

	@Override
	public int validateLevel2() throws ValidationException
	{
		// Only the low 16 bits count: for 0x1A2B the reply must end with 0x2B and then 0x1A.
		int theroreticalChecksum = deviceMemoryModel.calculateChecksumOnFlash();
		System.out.println("Theoretical Checksum:" + String.format("%02X", theroreticalChecksum));
		System.out.println("Receieved Checksum:" + String.format("%02X", model.dataRead[model.dataRead.length - 1]) + String.format("%02X", model.dataRead[model.dataRead.length - 2]));

		// Theoretical checksum is a short
		if (model.dataRead[model.dataRead.length - 2] == (byte) (theroreticalChecksum & 0xff) &&
				model.dataRead[model.dataRead.length - 1] == (byte)((theroreticalChecksum & 0xff00) >> 8))
		{
			// A match with errorStatus set returns -1 and clears the flag; a mismatch throws.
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

	@Override
	protected void setPacketProcessorToUse() {
		commandSpecificPacketProcessor = new PacketProcessorNoDataPayloadUART();
	}


}
