package protocol.nextchunkgetter;

/**
 * Hands out the chunks of a transfer one at a time.
 */
public interface IGetNextChunk {

    /**
     * @return the next chunk, or null when every chunk has been handed out
     */
    DataChunk getData();
}
