package commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import i2cbridgeadapter.MCPUSBI2CBridgeAdapter;

import coretestsupport.Images;
import coretestsupport.UartLink;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standins.Bootloader8bitDevice;
import standins.I2CBridgeStandIn;

import unified.bootloader.model.UBootModel;

// A retry loop that never ends fails the test instead of hanging the build.
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class Bootload8bitTest {

    /**
     * Every call makes a new model on the same image8bit.hex, so the UART and I2C runs in one test
     * never share sizes or progress read back from the device.
     */
    private static UBootModel model(String architecture) {
        UBootModel model = new UBootModel();
        model.ubootPojo.setDeviceArchitecture(architecture);
        model.ubootPojo.setFileName(Images.path("image8bit.hex"));
        return model;
    }

    private static void overUart(UBootModel model, Bootloader8bitDevice device) throws Exception {
        // UartLink strips the 0x55 sync byte before handing each frame to device::handle, so the
        // device sees frames starting at the command byte.
        model.setCommunicationInterface(new UartLink(device::handle));
        BootloadDFUFED bootload = new BootloadDFUFED();
        bootload.setDataModel(model);
        bootload.execute();
    }

    /** Joined as the 8-bit controller joins them: the I2C library over the bridge at address 0x12. */
    private static void overI2c(UBootModel model, Bootloader8bitDevice device) throws Exception {
        I2CBridgeStandIn usb = new I2CBridgeStandIn(device);
        usb.setDeviceName("DD");
        usb.connect();
        MCPUSBI2CBridgeAdapter i2c = new MCPUSBI2CBridgeAdapter();
        i2c.setLowerLevelCommunicationsInterface(usb);
        i2c.setI2CAddress((byte) 0x12);
        model.setI2CCommunicationInterface(i2c);
        BootloadI2CDFUFED bootload = new BootloadI2CDFUFED();
        bootload.setDataModel(model);
        bootload.execute();
    }

    /** A device that refuses the first flash write once, then writes as usual. */
    private static Bootloader8bitDevice refusingOnce() {
        return new Bootloader8bitDevice() {
            // Per-instance flag, so only the first write command is spoiled; the resent write and
            // every later one get the device's own reply.
            boolean refused;

            @Override
            public synchronized byte[] handle(byte[] frame) {
                byte[] reply = super.handle(frame);
                // frame[0] is the command byte because the sync byte is already gone; index 9 is
                // the first byte after the 9-byte header, and zeroing it turns an acknowledgement
                // into a refusal (CommandsTest shows a 0x00 there failing a write).
                if (frame[0] == 0x02 && !refused) {
                    refused = true;
                    reply[9] = 0;
                }
                return reply;
            }
        };
    }

    @Test
    void pic16TakesTheEraseRowAndWriteBlockSizesTheDeviceReports() throws Exception {
        UBootModel uart = model("PIC16");
        overUart(uart, new Bootloader8bitDevice(true, false));
        UBootModel i2c = model("PIC16");
        overI2c(i2c, new Bootloader8bitDevice(true, false));
        for (UBootModel model : new UBootModel[] {uart, i2c}) {
            // The model keeps sizes as lowercase hex strings with a 0x prefix, so a reported size
            // of 64 must read back as "0x40".
            assertEquals("0x" + Integer.toHexString(Bootloader8bitDevice.ERASE_ROW_SIZE), model.ubootPojo.getByteAlignedEraseRowSize());
            assertEquals("0x" + Integer.toHexString(Bootloader8bitDevice.WRITE_BLOCK_SIZE), model.ubootPojo.getWriteBlockSize());
        }
    }

    @Test
    void configurationWordsEnabledOverI2cAreSkippedAndTheDeviceIsReset() throws Exception {
        UBootModel model = model("PIC18");
        // Configuration words are asked for, yet the test expects the I2C path to leave them out.
        model.ubootPojo.setProgramConfigurationWords("Enabled");
        Bootloader8bitDevice device = new Bootloader8bitDevice();
        overI2c(model, device);
        // 0xFF means erased, so nothing was written at the configuration word address.
        assertEquals(0xFF, device.read(0x300000));
        assertTrue(device.wasReset());
    }

    @Test
    void aWriteTheDeviceRefusesOnceIsSentAgain() throws Exception {
        Bootloader8bitDevice uart = refusingOnce();
        overUart(model("PIC18"), uart);
        Bootloader8bitDevice i2c = refusingOnce();
        overI2c(model("PIC18"), i2c);
        for (Bootloader8bitDevice device : new Bootloader8bitDevice[] {uart, i2c}) {
            // Images.program() puts 3 + 7*0 = 0x03 at 0x800; the mask turns the signed byte into
            // the int that read returns, so the resent write must have landed.
            assertEquals(Images.program()[0x800] & 0xFF, device.read(0x800));
            // A reset shows the bootload ran on to its end after the refused write instead of
            // stopping.
            assertTrue(device.wasReset());
        }
    }
}
