/*
 * Writes hex-file data to MCU32 flash with 64-byte frames both ways, sending one hex line per
 * chunk via command 0x03. GetNextHexLine draws lines from the MCU32 memory model, and
 * PacketProcessorDataPayloadMCU32 packs each one into the write buffer.
 */
package devicecommands;

import i2cBootloaderModel.CommandModelPIC32;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorDataPayloadMCU32;

import protocol.nextchunkgetter.GetNextHexLine;

import readFileModel.MCU32MemoryModel;

public class CommandWriteDeviceFlashUSBMCU32 extends ACommandBaseExtendedWithDataPayloadMCU32 {

 private String fileName = "C:\\Users\\user\\Desktop\\Working Issues\\I2C Bootloader Host with New Driver\\image.hex";

 public CommandWriteDeviceFlashUSBMCU32(final InputStream commsInputStream, final OutputStream commsOutputStream, final MCU32MemoryModel deviceMemoryModel) {

  this.bootloaderInputStream = commsInputStream;
  this.bootloaderOutputStream = commsOutputStream;
  this.mcu32DeviceMemoryModel = deviceMemoryModel;
  this.setProcessReadDataMCU32();
  this.setCommandModel(new CommandModelPIC32());
  this.model.command = 0x03;
  this.model.dataPayload = null;
  this.model.writeLength = 64;
  this.model.readLengthExpected = 64;
  // Must follow the two length settings, because both buffers are sized to 64 from them.
  this.model.allocateReadWriteBufferMemory();
 }

 public void setHexFile(final String fileName) {
  this.fileName = fileName;
 }

 @Override
 protected void setEraseChunckIterator() {
  // Each call builds a fresh iterator over the memory model, so chunks begin at the first hex
  // line.
  this.addressIterator = new GetNextHexLine();
  ((GetNextHexLine) addressIterator).setMemoryModel(mcu32DeviceMemoryModel);
 }

 @Override
 public int validateLevel2() {
  // Returns -1 once for a flagged device error, then clears the flag.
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
