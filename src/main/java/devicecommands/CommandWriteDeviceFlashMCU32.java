/*
 * Writes hex-file data to MCU32 flash over streams using command 0x03, one hex line per chunk.
 * Chunks come from a GetNextHexLine fed with the MCU32 memory model, and
 * PacketProcessorDataPayloadMCU32 packs each one. validateLevel2 only reports and clears
 * errorStatus.
 */
package devicecommands;

import i2cBootloaderModel.CommandModelPIC32;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorDataPayloadMCU32;

import protocol.nextchunkgetter.GetNextHexLine;

import readFileModel.MCU32MemoryModel;

public class CommandWriteDeviceFlashMCU32 extends ACommandBaseExtendedWithDataPayloadMCU32 {

 private String fileName = "C:\\Users\\user\\Desktop\\Working Issues\\I2C Bootloader Host with New Driver\\image.hex";

 public CommandWriteDeviceFlashMCU32(final InputStream commsInputStream, final OutputStream commsOutputStream, final MCU32MemoryModel deviceMemoryModel) {

  this.bootloaderInputStream = commsInputStream;
  this.bootloaderOutputStream = commsOutputStream;
  this.mcu32DeviceMemoryModel = deviceMemoryModel;
  this.setProcessReadDataMCU32();
  this.setCommandModel(new CommandModelPIC32());
  this.model.command = 0x03;
  this.model.dataPayload = null;
  // Only the five-byte reply length is set here; the payload is filled in per chunk.
  this.model.readLengthExpected = 5;
  this.model.allocateReadWriteBufferMemory();
 }

 public void setHexFile(final String fileName) {
  this.fileName = fileName;
 }

 @Override
 protected void setEraseChunckIterator() {
  // A new iterator is built on each call, so chunks are read from the memory model starting at its
  // first line.
  this.addressIterator = new GetNextHexLine();
  ((GetNextHexLine) addressIterator).setMemoryModel(mcu32DeviceMemoryModel);
 }

 @Override
 public int validateLevel2() {
  // Returns -1 once when the device flagged an error, and clears the flag.
  if (this.model.errorStatus) {
   this.model.errorStatus = false;
   return -1;
  }
  return 0;
 }

 @Override
 protected void setPacketProcessorToUse() {
  commandSpecificPacketProcessor = new PacketProcessorDataPayloadMCU32();
 }

}
