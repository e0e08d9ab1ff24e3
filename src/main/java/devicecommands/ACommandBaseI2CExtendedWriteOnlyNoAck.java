/*
 * Sends a single packed command and reads no reply, retrying until it is written and
 * validateLevel2 passes or retryCount runs out. The packet is always built by
 * PacketProcessorNoDataPayload, and subclasses supply the model and the validation.
 */
package devicecommands;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import i2cBootloaderModel.CommandModelWrite;

import java.io.IOException;

import packetprocessor.PacketProcessorNoDataPayload;

/**
 * Commands that are only written and do not read an ack.
 */
public abstract class ACommandBaseI2CExtendedWriteOnlyNoAck extends ACommandBaseI2C
{
	protected CommandModelWrite model;
	
	@Override
	public int process() throws TransactionFailureException
	{
		setPacketProcessorToUse();
		
		while (retryCount != 0)
		{
			try
			{
				// Write command
				commandSpecificPacketProcessor.packPacket(model, timeOut);

				i2cInterface.WriteI2cData(model.data, timeOut);
				
				// Prints the written bytes in hex between two marker lines.
				System.out.println("READ_VER");
				for (byte b : model.data)
				{
					System.out.print(String.format("%02X", b));
				}
				System.out.println("READ_VER_DONE");
				
				validateLevel2();
				// A single successful write ends the loop.
				break;
			}
	        catch (ValidationException ex)
	        {
	            // Both failure kinds draw on the same retryCount and repeat the pack and write
	            // from the start.
	            retryCount--;
				if (retryCount == 0)
				{
					throw new TransactionFailureException("Transaction Failed." + ex.whatException);
				}
	        }
	        catch (IOException ex)
	        {
	            retryCount--;
				if (retryCount == 0)
				{
					throw new TransactionFailureException("Transaction Failed." + ex);
				}
	        }			
		}
		return 0;
	}

	@Override
	protected void setPacketProcessorToUse()
	{
		commandSpecificPacketProcessor = new PacketProcessorNoDataPayload();
	}
	
	public void setCommandModel(CommandModelWrite model)
	{
		this.model = model;
	}
}
