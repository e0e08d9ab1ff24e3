package protocol.nextchunkgetter;

import java.util.Iterator;

import readFileModel.MCU32MemoryModel;

/**
 * Yields the hex records of the 32-bit image in file order, one record's bytes per chunk.
 */
public class GetNextHexLine implements IGetNextChunk {

    private Iterator<byte[]> records;

    public void setMemoryModel(MCU32MemoryModel deviceMemoryModel) {
        records = deviceMemoryModel.hexRecords.iterator();
    }

    @Override
    public DataChunk getData() {
        if (!records.hasNext()) {
            return null;
        }
        DataChunk chunk = new DataChunk();
        chunk.data = records.next();
        chunk.length = chunk.data.length;
        return chunk;
    }
}
