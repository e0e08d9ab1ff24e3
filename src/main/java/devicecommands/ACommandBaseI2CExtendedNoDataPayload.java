package devicecommands;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import i2cBootloaderModel.CommandModelWrite;

import java.io.IOException;

import packetprocessor.PacketProcessorNoDataPayload;

/**
 * Sends one packet over the I2C interface and reads one reply, unlike the stream-based commands.
 */
public abstract class ACommandBaseI2CExtendedNoDataPayload extends ACommandBaseI2C {

    /**
     * Model which can be passed to the command
     */
    protected CommandModelWrite model;

    /**
     * Writes, reads, unpacks and validates, trying again until it passes or the retries run out.
     * It returns 0 on success, or without sending if retryCount is already 0.
     */
    @Override
    public int process() throws TransactionFailureException {
        //Set an appropriate packet processor
        setPacketProcessorToUse();
        //Loop until you get an appropriate response from the bootloader or exceeded number of tries for a transaction
        while (retryCount != 0) {
            try {
                //Send a command to bootloader
                commandSpecificPacketProcessor.packPacket(model, timeOut);                                 

                i2cInterface.WriteI2cData(model.data, timeOut);
                
                 System.out.println("READ_VER");
                 
                 for(byte data: model.data)
                 {
                    System.out.print(String.format("%02X", data));
                 }

                 System.out.println("READ_VER_DONE");
                 
                 
                // dataRead has to be allocated first. The count returned, not the array length, is
                // what the unpacker gets.
                int lengthReceived = i2cInterface.ReadI2cData(model.dataRead, timeOut);
                
                //Pack the response into the command appropriate model
                processReadData.unpackPacket(lengthReceived, model, timeOut);

                if (model.dataRead != null) {

                    for (byte data : model.dataRead) {

                        System.out.println(data);
                    }
                }
                // Call the level 2 validator to check if an appropriate response has been received
                validateLevel2();
                // The first reply that passes validation ends the loop.
                break;
            } catch (ValidationException ex) {

                // retryCount is a field, so attempts spent here stay spent for later calls on the
                // same instance.
                retryCount -= 1;
                if (retryCount == 0) {
                    // On the last failure the validation reason goes into the thrown message.
                    throw new TransactionFailureException("Transaction Failed." + ex.whatException);

                } else {
                    continue;
                }

            } catch (IOException ex) {

                retryCount -= 1;
                if (retryCount == 0) {
                    throw new TransactionFailureException("Transaction Failed." + ex);

                } else {
                    continue;
                }
            }

        }
        return 0;

    }

    /**
     * Sets the packet processor to use
     */
    @Override
    protected void setPacketProcessorToUse() {

        commandSpecificPacketProcessor = new PacketProcessorNoDataPayload();

    }


    /**
     * This has to be called before process.
     */
    public void setCommandModel(CommandModelWrite model) {

        this.model = model;
    }

}
