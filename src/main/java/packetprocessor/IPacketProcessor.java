package packetprocessor;

import exceptionclasses.ValidationException;

/**
 * Packs a command model's fields into the frame bytes of its data buffer.
 */
public interface IPacketProcessor {

    void packPacket(Object whatModel, int timeOut) throws ValidationException;
}
