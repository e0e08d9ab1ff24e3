/*
 * Requests the bootloader version over streams and stores the 26-byte reply as the version string.
 * process runs the inherited transfer first, so validateLevel2 has accepted the reply before
 * setVersion sees it.
 */
package devicecommands;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import i2cBootloaderModel.CommandModelWrite;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import packetprocessor.PacketProcessorNoDataPayloadUART;

import readFileModel.MemoryModel;

public class CommandReadVersionProtocolUART extends ACommandBaseExtendedNoDataPayload{

    public CommandReadVersionProtocolUART(InputStream commsInputStream, OutputStream commsOutputStream, MemoryModel deviceMemoryModel)
	{
		bootloaderInputStream = commsInputStream;
		bootloaderOutputStream = commsOutputStream;
		this.deviceMemoryModel = deviceMemoryModel; 
		setProcessReadData();
		setCommandModel(new CommandModelWrite());
		model.command = 0x00;
		model.length = 0;
		model.address = 0;
		model.dataPayload = null;
		model.writeLength = 10;
		model.readLengthExpected = 26;
		model.allocateReadWriteBufferMemory();
	}
	
    @Override
	public int process() throws TransactionFailureException
	{
	   super.process();
       // ISO-8859-1 maps each byte to one character, so all 26 reply bytes are kept unchanged in
       // the string.
       modelBootloader.setVersion(new String(model.dataRead, Charset.forName("ISO-8859-1")));
       return 0;
	}
	
	@Override
	public int validateLevel2() throws ValidationException
	{
		// A valid reply starts with 0x55 and has nonzero bytes at indexes 20 and 21; any other
		// reply throws.
		if (model.dataRead[0] != 0x55 || model.dataRead[20] == 0 || model.dataRead[21] == 0)
		{
			throw new ValidationException("Bootloader Version format not correct");
		}
		// With the format accepted, a set errorStatus still gives -1 and is cleared.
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
		commandSpecificPacketProcessor = new PacketProcessorNoDataPayloadUART();
	}
}
