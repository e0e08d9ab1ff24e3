/*
 * Sends a series of data chunks to the device over I2C as one command, using a small state machine
 * per chunk. process lets the subclass set addressIterator and the packet processor, then loops:
 * INIT or ITERATE loads a chunk into model, WRITE packs and sends it, READ fills model.dataRead,
 * VALIDATE unpacks and checks it, until the iterator returns null.
 */
package devicecommands;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import i2cBootloaderModel.CommandModelWrite;
import i2cBootloaderModel.DeviceArchitecture;

import java.io.IOException;

import protocol.nextchunkgetter.DataChunk;
import protocol.nextchunkgetter.IGetNextChunk;

public abstract class ACommandBaseI2CExtendedWithDataPayload extends ACommandBaseI2C
{
	protected enum State
	{
		INIT,
		READ,
		WRITE,
		VALIDATE,
		ITERATE
	}
	
	protected CommandModelWrite model;
	/**
	 * Set by setEraseChunckIterator; each getData call returns the next chunk, and ITERATE treats
	 * null as the end of the transfer.
	 */
	IGetNextChunk addressIterator;
	
	State state = State.INIT;
	
	protected abstract void setEraseChunckIterator();
	
	
	@Override
	public int process() throws TransactionFailureException
	{
		// Byte count from the READ step, kept across loop turns so that VALIDATE can pass it to
		// unpackPacket.
		int samples = 0;
		
		// Setup iterator for this command
		setEraseChunckIterator();
		setPacketProcessorToUse();
		
		// retryCount is shared by the whole transfer. On an I/O exception the state is left
		// unchanged, so the step that threw runs again; a failed validation sends the chunk again.
		while (retryCount != 0)
		{
			try
			{
				switch (state)
				{
					case INIT:

						// Prime next xfer
						DataChunk chunk = addressIterator.getData();

						// Override for PIC16 addressing
						if (deviceMemoryModel.deviceFamily.compareTo(DeviceArchitecture.PIC16) == 0)
						{
							// PIC16 chunk addresses are halved, so a chunk at 0x2000 is sent as
							// 0x1000; ITERATE applies the same rule to every later chunk.
							model.address = chunk.address / 2;
						}
						else
						{
							model.address = chunk.address;
						}
						model.length = chunk.length;
						model.dataPayload = chunk.data;
						state = State.WRITE;
						break;
					case WRITE:
						// Builds model.data from the command, address, length and dataPayload that
						// INIT or ITERATE stored.
						commandSpecificPacketProcessor.packPacket(model, timeOut);

						for (byte b : model.data)
						{
							System.out.print(String.format("%02X", b));

						}
						System.out.println("WRITE");

						i2cInterface.WriteI2cData(model.data, timeOut);
						state = State.READ;
						
						System.out.println("WRITE");
						for (byte b : model.data)
						{
							System.out.print(String.format("%02X", b));
						}
						System.out.println("WRITE_DONE");
						// At this point model.dataRead still holds the previous reply, because
						// READ for this chunk has not run; it is decoded with the platform default
						// charset.
						modelBootloader.setConsoleText(new String(model.dataRead));
				
				
						break;
					case READ:
						samples = i2cInterface.ReadI2cData(model.dataRead, timeOut);
						state = State.VALIDATE;
					
						for (byte b : model.dataRead)
						{
							System.out.print(String.format("%02X", b));
						}
						System.out.println("READ");
						break;
					case VALIDATE:
						processReadData.unpackPacket(samples, model, timeOut);
						// The return value is not used here; only a thrown ValidationException
						// makes the chunk be sent again.
						validateLevel2();
						state = State.ITERATE;
						break;
					case ITERATE:
						//Get data to send
						DataChunk chunck = addressIterator.getData();

						if (chunck != null)
						{
							// Override for PIC16 addressing
							if (deviceMemoryModel.deviceFamily.compareTo(DeviceArchitecture.PIC16) == 0)
							{
								model.address = chunck.address / 2;
							}
							else
							{
								model.address = chunck.address;
							}	
							model.length = chunck.length;
							model.dataPayload = chunck.data;
							state = State.WRITE;
						}
						else
						{
							// A null chunk means every chunk was sent and passed validation.
							return 0;
						}

						break;
					default:
						break;
				}
			}
			catch (ValidationException ex)
			{
				// The chunk is sent again, so the retry reads a fresh reply.
				state = State.WRITE;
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
		// Reached only if retryCount is already 0 on entry, since every decrement to 0 inside the
		// loop throws.
		return 0;
	}
	
	public void setCommandModel(CommandModelWrite model)
	{	
		this.model = model;
	}

	
}
