/*
 * Requests the bootloader version over the I2C interface and stores the reply as the version
 * string. The reply is decoded only after the inherited process has finished. validateLevel2
 * accepts any reply and only reports and clears errorStatus.
 */
package devicecommands;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import exceptionclasses.TransactionFailureException;

import i2cBootloaderModel.CommandModelWrite;

import java.nio.charset.Charset;

import readFileModel.MemoryModel;

/**
 * Class to define how to fulfill the read version protocol command
 */
public class CommandReadVersionProtocolUSB extends ACommandBaseI2CExtendedNoDataPayload
{
	public CommandReadVersionProtocolUSB(I2CSoftwareLibraryCommunicationsInterface commsInterface, MemoryModel deviceMemoryModel)
	{
		i2cInterface = commsInterface;
		this.deviceMemoryModel = deviceMemoryModel; 
		setProcessReadData();
		setCommandModel(new CommandModelWrite());
		model.command = 0x00;
		model.length = 0;
		model.address = 0;
		
		model.dataPayload = null;
		// The frame is nine bytes out and 25 bytes back.
		model.writeLength = 8 + 1;
		model.readLengthExpected = 24 + 1;
		model.allocateReadWriteBufferMemory();
	}
	
    @Override
	public int process() throws TransactionFailureException
	{
	   super.process();
       // ISO-8859-1 keeps each of the 25 reply bytes as one character.
       modelBootloader.setVersion(new String(model.dataRead, Charset.forName("ISO-8859-1")));
       return 0;
	}
	
	@Override
	public int validateLevel2() 
	{
		if (model.errorStatus)
		{
			model.errorStatus = false;
			return -1;
		}
		return 0;
	}
}
