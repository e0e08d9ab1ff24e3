package devicecommands;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import i2cBootloaderModel.CommandModelPIC32;

import java.io.IOException;

import protocol.nextchunkgetter.DataChunk;
import protocol.nextchunkgetter.IGetNextChunk;

/**
 * Sends a series of data chunks to a 32-bit device, one write, read and validate per chunk.
 */
public abstract class ACommandBaseExtendedWithDataPayloadMCU32 extends ACommandBase {

    /**
     * Model which can be passed to the command
     */
    protected CommandModelPIC32 model;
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
    private enum State {

        INIT,
        READ,
        WRITE,
        VALIDATE,
        ITERATE

    };

    protected abstract void setEraseChunckIterator();

    /**
     * The shared send below the switch runs after INIT, WRITE and ITERATE. READ and VALIDATE skip
     * it with continue.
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

        /*
         * Next chunk whose data is set as the data payload
         */
        DataChunk chunk = null;

        //Loop until you get an appropriate response from the bootloader or exceeded number of tries for a transaction
        while (retryCount != 0) {
            try {

                switch (state) {
                    case INIT:
                        /*
                         * Initial state + iterating through chunks
                         *
                         * Data payload to erase chunk data
                         * Note: Chunk used as we have to erase page by page not
                         * as a whole block
                         */
                        model.dataPayload = addressIterator.getData().data;

                        state = State.WRITE;
                        break;

                    // Nothing to do here; the send after the switch handles this state.
                    case WRITE:
                    break;
                    case READ:

                        //Receive the response from the bootloader
                        lengthReceived = bootloaderInputStream.read(model.dataRead);
                        state = State.VALIDATE;
                        
                        System.out.println("READ");

                        for (byte data : model.dataRead) {
                            System.out.print(String.format("%02X", data));
                        }

                        System.out.println("READ_DONE");
                        System.out.println("READ_DONE" + lengthReceived);

                        // Skips the send, so the next pass validates the reply.
                        continue;

                    case VALIDATE:
                        //Pack the response into the command appropriate model
                        processReadDataMCU32.unpackPacket(lengthReceived, model, timeOut);
                        // Call the level 2 validator to check if an appropriate response has been received
                        validateLevel2();
                        state = State.ITERATE;
                     
                        continue;

                    case ITERATE:

                        //Iterate through chunks
                        chunk = addressIterator.getData();
                        // A null chunk means every chunk has been sent and validated.
                        if (chunk != null) {

                            model.dataPayload = chunk.data;

                            state = State.WRITE;
                            
                        } else {

                            return 0;
                            
                        }
                        break;
                }//End of switch 

                //Send a command to bootloader

                commandSpecificPacketProcessor.packPacket(model, timeOut);

                bootloaderOutputStream.write(model.data);

                state = State.READ;

                System.out.println("WRITE");
                for (byte datawrite : model.data) {
                    System.out.print(String.format("%02X", datawrite));
                }

                System.out.println("\nWRITE_DONE");

                // dataRead has not been refilled yet, so this shows the previous reply.
                modelBootloader.setConsoleText(new String(model.dataRead));

            } catch (ValidationException ex) {

                retryCount -= 1;
                // A failed validation resends the packet on the next pass. An IOException keeps
                // the state, so the failed step repeats.
                state = State.WRITE;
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
        return 0;

    }

    public void setCommandModel(CommandModelPIC32 model) {

        this.model = model;
    }

}
