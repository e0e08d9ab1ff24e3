package devicecommands;

import java.io.InputStream;
import java.io.OutputStream;
import protocol.nextchunkgetter.GetNextWriteBlock;
import readFileModel.MemoryModel;

/**
 * Writes the configuration words over UART, with the configuration word addresses of the hex
 * file.
 */
public class CommandWriteDeviceConfigUART extends CommandWriteDeviceFlashUART {

	public CommandWriteDeviceConfigUART(InputStream commsInputStream, OutputStream commsOutputStream, MemoryModel deviceMemoryModel) {
		super(commsInputStream, commsOutputStream, deviceMemoryModel, (byte) 0x07, GetNextWriteBlock.configurationWords(deviceMemoryModel).getBlockSize());
	}

	@Override
	protected void setEraseChunckIterator() {
		addressIterator = GetNextWriteBlock.configurationWords(deviceMemoryModel);
	}
}
