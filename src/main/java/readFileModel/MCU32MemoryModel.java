package readFileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The 32-bit image as the hex records of its file, each as the bytes of one record (count,
 * address, type, data, checksum), in file order.
 */
public class MCU32MemoryModel {

    public List<byte[]> hexRecords = new ArrayList<>();

    public void createProgramMemoryMap() {
        hexRecords = new ArrayList<>();
    }
}
