/*
 * Builds the 64-byte-frame MCU32 checksum command over streams, with the same eight constant
 * payload bytes as the other MCU32 checksum command. The packet is built by
 * PacketProcessorDataPayloadMCU32. validateLevel2 compares the last two bytes of the 64-byte reply
 * with the computed flash checksum.
 */
package devicecommands;

import exceptionclasses.ValidationException;

import i2cBootloaderModel.CommandModelPIC32;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorDataPayloadMCU32;

import readFileModel.MCU32MemoryModel;

public class CommandChecksumUSBMCU32 extends ACommandBaseExtendedNoDataPayloadMCU32 {

 final byte ADDRLB = 0x02;
 final byte ADDRHB = 0x02;
 final byte ADDRUB = 0x03;
 final byte ADDRMB = 0x03;
 final byte NUMBYTELB = 0x03;
 final byte NUMBYTEHB = 0x03;
 final byte NUMBYTEUB = 0x04;
 final byte NUMBYTEMB = 0x05;
 
 public CommandChecksumUSBMCU32(final InputStream commsInputStream, final OutputStream commsOutputStream, final MCU32MemoryModel deviceMemoryModel) {

  this.bootloaderInputStream = commsInputStream;
  this.bootloaderOutputStream = commsOutputStream;

  this.mcu32DeviceMemoryModel = deviceMemoryModel;
  this.setProcessReadDataMCU32();
  this.setCommandModel(new CommandModelPIC32());
  this.model.command = 0x08;

  // The payload order is fixed: four address bytes from low to most significant, then four
  // byte-count bytes in the same order.
  final byte[] dataPayload = {ADDRLB, ADDRHB, ADDRUB, ADDRMB, NUMBYTELB, NUMBYTEHB, NUMBYTEUB, NUMBYTEMB};
  this.model.dataPayload = dataPayload;
  this.model.writeLength = 64;
  this.model.readLengthExpected = 64;
  // Sizes both buffers to 64 bytes, so the checksum is taken from bytes 62 and 63 of the reply.
  this.model.allocateReadWriteBufferMemory();
 }

 @Override
 public int validateLevel2() throws ValidationException {
  // The low byte of the 16-bit checksum must be at index 62 and the high byte at index 63; for
  // example, 0x1A2B needs 0x2B and then 0x1A.
  final int theroreticalChecksum = deviceMemoryModel.calculateChecksumOnFlash();

  System.out.println("Theoretical Checksum:" + String.format("%02X", theroreticalChecksum));
  System.out.println("Receieved Checksum:" + String.format("%02X", this.model.dataRead[this.model.dataRead.length - 1]) + String.format("%02X", this.model.dataRead[this.model.dataRead.length - 2]));

  // Theoretical checksum is a short
  if (this.model.dataRead[this.model.dataRead.length - 2] == (byte) (theroreticalChecksum & 0xff)
          && this.model.dataRead[this.model.dataRead.length - 1] == (byte) ((theroreticalChecksum & 0xff00) >> 8)) {
   // Returns -1 and clears errorStatus when the checksum matches but the flag was set.
   if (this.model.errorStatus) {
    this.model.errorStatus = false;
    return -1;
   }
   return 0;
  } else {
   throw new ValidationException("Checksum does not match.");
  }
 }

 @Override
 protected void setPacketProcessorToUse() {
  this.commandSpecificPacketProcessor = new PacketProcessorDataPayloadMCU32();
 }

}
