package protocol.nextchunkgetter;

/**
 * One chunk of a transfer: its address, its length and, for writes, its bytes.
 */
public class DataChunk {

    public int address;
    public int length;
    public byte[] data;
}
