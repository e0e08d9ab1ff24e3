package devicecommands;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import i2cBootloaderModel.CommandModelWrite;
import i2cBootloaderModel.DeviceArchitecture;

import java.io.IOException;

import protocol.nextchunkgetter.DataChunk;
import protocol.nextchunkgetter.IGetNextChunk;

/**
 * Sends a series of data chunks, one write, read and validate per chunk, driven by the state
 * field.
 */
public abstract class ACommandBaseExtendedWithDataPayload extends ACommandBase {

    /**
     * Model which can be passed to the command
     */
    protected CommandModelWrite model;
    /**
     * Iterator which gets the next chunk of address to be erased 
     */
    IGetNextChunk addressIterator;
    /**
     * Enum for the state of the machine
     */
    State state = State.INIT;

    /*
    * Enum for eraseSequence
     */
    protected enum State {

        INIT,
        READ,
        WRITE,
        VALIDATE,
        ITERATE

    };

    /**
     * Subclasses assign addressIterator here; process calls this first and uses the iterator at
     * once.
     */
    protected abstract void setEraseChunckIterator();

    /**
     * Each pass of the loop runs one step: INIT, then WRITE, READ, VALIDATE and ITERATE for each
     * chunk. An I/O failure keeps the state, so the step that threw runs again on the next pass; a
     * failed validation sends the chunk again. retryCount is shared by all chunks, not reset for
     * each one.
     */
    @Override
    public int process() throws TransactionFailureException {
        //Set the length received to 0
        int lengthReceived = 0;
        //Set the certain method that is different for every bootloader command
        //based on method name or amount of data payload
        setEraseChunckIterator();
        //Set an appropriate packet processor
        setPacketProcessorToUse();
        //Loop until you get an appropriate response from the bootloader or exceeded number of tries for a transaction
        while (retryCount != 0) {
            try {

                switch (state) {
                    case INIT:

                        /*
                         * Initial state + iterating through chunks
                         *
                         * Fetch the next chunk and set it to the data payload
                         * Note: Chunk used as we have to erase page by page not
                         * as a whole block
                         */
                        DataChunk chunk = addressIterator.getData();
                        // For PIC16 the chunk address is halved before sending; for example 0x400
                        // is sent as 0x200. Other families send it unchanged.
                        if (deviceMemoryModel.deviceFamily.compareTo(DeviceArchitecture.PIC16) == 0) {
                            model.address = (chunk.address / 2);
                        } else {
                            model.address = chunk.address;
                        }
                        model.length = chunk.length;
                        model.dataPayload = chunk.data;
                        state = State.WRITE;
                        break;
                    case WRITE:
                       //Send a command to bootloader

                        commandSpecificPacketProcessor.packPacket(model, timeOut);
                        
                        for (byte wrByte : model.data) {
                            System.out.print(String.format("%02X", wrByte));
                        }
                        System.out.println("WRITE");
                        
                        bootloaderOutputStream.write(model.data);
                        state = State.READ;
                        
                        System.out.println("WRITE");
                        for (byte datawrite : model.data) {
                            System.out.print(String.format("%02X", datawrite));
                        }
                        System.out.println("WRITE_DONE");
                        // At this point dataRead still holds the previous reply, or the initial
                        // buffer before the first chunk.
                        modelBootloader.setConsoleText(new String(model.dataRead));
                     
                        break;
                    case READ:
                            //Receive the response from the bootloader
                        lengthReceived = bootloaderInputStream.read(model.dataRead);
                        state = State.VALIDATE;
                        
                        for (byte readData : model.dataRead) {
                            System.out.print(String.format("%02X", readData));
                        }
                        System.out.println("READ");
                        
                        break;
                    case VALIDATE:
                        //Pack the response into the command appropriate model
                        processReadData.unpackPacket(lengthReceived, model, timeOut);
                        // Call the level 2 validator to check if an appropriate response has been received
                        validateLevel2();
                        state = State.ITERATE;
                        
                        break;
                    case ITERATE:
                        //Iterate through chunks
                        DataChunk chunck = addressIterator.getData();
                        // A null chunk means every chunk has been sent and validated.
                        if (chunck != null) {
                            // Same address rule as INIT: PIC16 gets half the chunk address.
                            if (deviceMemoryModel.deviceFamily.compareTo(DeviceArchitecture.PIC16) == 0) {
                                model.address = (chunck.address / 2);
                            } else {
                                model.address = chunck.address;
                            }
                            model.length = chunck.length;
                            model.dataPayload = chunck.data;
                            state = State.WRITE;
                            
                           
                        } else {
                            //Return out of the loop as we have iterated through all the chunks
                            return 0;
                        }
                        break;

                }

            } catch (ValidationException ex) {

                // The chunk is sent again, so the retry reads a fresh reply.
                state = State.WRITE;
                retryCount -= 1;
                if (retryCount == 0) {
                    throw new TransactionFailureException("Transaction Failed." + ex.whatException);

                }

            } catch (IOException ex) {

                retryCount -= 1;
                if (retryCount == 0) {
                    throw new TransactionFailureException("Transaction Failed." + ex);

                }
            }

        }
        // Reached only if retryCount is 0 when process starts, in which case nothing is sent.
        return 0;

    }

    public void setCommandModel(CommandModelWrite model) {

        this.model = model;
    }

}
