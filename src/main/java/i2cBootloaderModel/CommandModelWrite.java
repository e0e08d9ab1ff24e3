package i2cBootloaderModel;

/**
 * One 8-bit bootloader transaction: the header fields, the payload, the frame sent (data) and
 * the reply buffer (dataRead).
 */
public class CommandModelWrite {

    public byte command;
    public long length;
    public long address;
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
