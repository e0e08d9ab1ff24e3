/*
 * Builds the stream-based MCU32 checksum command, whose eight-byte payload is made of the constant
 * fields below in their declared order. The packet is built by PacketProcessorDataPayloadMCU32.
 * validateLevel2 checks the last two reply bytes against the computed flash checksum.
 */
package devicecommands;

import exceptionclasses.ValidationException;

import i2cBootloaderModel.CommandModelPIC32;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorDataPayloadMCU32;

import readFileModel.MCU32MemoryModel;

public class CommandChecksumMCU32 extends ACommandBaseExtendedNoDataPayloadMCU32 {

 final byte ADDRLB = 0x02;
 final byte ADDRHB = 0x02;
 final byte ADDRUB = 0x03;
 final byte ADDRMB = 0x03;
 final byte NUMBYTELB = 0x03;
 final byte NUMBYTEHB = 0x03;
 final byte NUMBYTEUB = 0x04;
 final byte NUMBYTEMB = 0x05;
 
 public CommandChecksumMCU32(final InputStream commsInputStream, final OutputStream commsOutputStream, final MCU32MemoryModel deviceMemoryModel) {

  this.bootloaderInputStream = commsInputStream;
  this.bootloaderOutputStream = commsOutputStream;

  this.mcu32DeviceMemoryModel = deviceMemoryModel;
  this.setProcessReadDataMCU32();
  this.setCommandModel(new CommandModelPIC32());
  this.model.command = 0x08;

  // The payload order is fixed as low, high, upper and most-significant byte for the address, then
  // the same for the byte count.
  final byte[] dataPayload = {ADDRLB, ADDRHB, ADDRUB, ADDRMB, NUMBYTELB, NUMBYTEHB, NUMBYTEUB, NUMBYTEMB};
  this.model.dataPayload = dataPayload;
  this.model.writeLength = 14;
  this.model.readLengthExpected = 9;
  // Must follow writeLength and readLengthExpected, because the buffers are sized from them.
  this.model.allocateReadWriteBufferMemory();
 }

 @Override
 public int validateLevel2() throws ValidationException {
  // The check uses the low 16 bits, sent low byte first: for 0x1A2B, the reply must end with 0x2B
  // and then 0x1A.
  final int theroreticalChecksum = deviceMemoryModel.calculateChecksumOnFlash();

  System.out.println("Theoretical Checksum:" + String.format("%02X", theroreticalChecksum));
  System.out.println("Receieved Checksum:" + String.format("%02X", this.model.dataRead[this.model.dataRead.length - 1]) + String.format("%02X", this.model.dataRead[this.model.dataRead.length - 2]));

  // Theoretical checksum is a short
  if (this.model.dataRead[this.model.dataRead.length - 2] == (byte) (theroreticalChecksum & 0xff)
          && this.model.dataRead[this.model.dataRead.length - 1] == (byte) ((theroreticalChecksum & 0xff00) >> 8)) {
   // A match with errorStatus set gives -1 and clears the flag; a mismatch throws
   // ValidationException instead.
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
