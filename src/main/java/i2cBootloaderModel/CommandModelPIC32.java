package i2cBootloaderModel;

/**
 * One 32-bit bootloader transaction: the command, the payload, the frame sent (data) and the
 * reply buffer (dataRead).
 */
public class CommandModelPIC32 {

    public byte command;
    public long length;
    public byte[] dataPayload;
    public byte[] data;
    public byte[] dataRead;
    public int writeLength;
    public int readLengthExpected;
    public boolean errorStatus = false;

    /**
     * Sizes data and dataRead from writeLength and readLengthExpected.
     */
    public void allocateReadWriteBufferMemory() {
        data = new byte[writeLength];
        dataRead = new byte[readLengthExpected];
    }
}
