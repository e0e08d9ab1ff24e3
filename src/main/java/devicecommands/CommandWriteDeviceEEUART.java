package devicecommands;

import java.io.InputStream;
import java.io.OutputStream;
import protocol.nextchunkgetter.GetNextWriteBlock;
import readFileModel.MemoryModel;

/**
 * Writes the EEPROM over UART, one block per frame, with the EEPROM addresses of the hex file.
 */
public class CommandWriteDeviceEEUART extends CommandWriteDeviceFlashUART {

	public CommandWriteDeviceEEUART(InputStream commsInputStream, OutputStream commsOutputStream, MemoryModel deviceMemoryModel) {
		super(commsInputStream, commsOutputStream, deviceMemoryModel, (byte) 0x05, GetNextWriteBlock.eeprom(deviceMemoryModel).getBlockSize());
	}

	@Override
	protected void setEraseChunckIterator() {
		addressIterator = GetNextWriteBlock.eeprom(deviceMemoryModel);
	}
}
