/*
 * Runs the 32-bit USB bootload, BootloadUSBDFUFED32bit, over a UsbReportLink, which only accepts
 * 64-byte reports and pads each reply to 64. The device side is either a Bootloader32bitDevice or
 * a function wrapped around one. The tests check that every hex record arrives in file order and
 * the device is reset. They check that a second bootload nested inside the first leaves the first
 * one's records alone. They also check that a device that goes silent makes execute throw
 * TransactionFailureException, with no reset.
 */
package commands;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coretestsupport.Images;
import coretestsupport.UsbReportLink;

import exceptionclasses.TransactionFailureException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standins.Bootloader32bitDevice;

import unified.bootloader.model32bit.UBootModel32bit;

// A retry loop that never ends fails the test instead of hanging the build.
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class BootloadUSB32bitTest {

    /**
     * Shortcut for the usual 32-bit image.
     */
    private static void bootload(Function<byte[], byte[]> device) throws TransactionFailureException {
        bootload("image32bit.hex", device);
    }

    private static void bootload(String image, Function<byte[], byte[]> device) throws TransactionFailureException {
        UBootModel32bit model = new UBootModel32bit();
        // Any write that is not exactly 64 bytes makes UsbReportLink throw IOException, so this
        // also checks the report size the bootload uses.
        model.setCommunicationInterface(new UsbReportLink(device));
        model.ubootPojo32Bit.setFileName(Images.path(image));
        BootloadUSBDFUFED32bit bootload = new BootloadUSBDFUFED32bit();
        bootload.setDataModel(model);
        bootload.execute();
    }

    @Test
    void usbBootloadSendsEveryRecordInOrderAndResets() throws Exception {
        Bootloader32bitDevice device = new Bootloader32bitDevice();
        bootload(device::handle);

        // Hex file lines start with ':' and the device keeps raw bytes, so the colon is cut off
        // and the device records are printed as uppercase hex; equal lists mean no record is
        // missing, extra or out of order.
        List<String> lines = Files.readAllLines(Path.of(Images.path("image32bit.hex"))).stream()
                .map(line -> line.substring(1)).collect(Collectors.toList());
        assertEquals(lines, device.records().stream().map(HexFormat.of().withUpperCase()::formatHex).collect(Collectors.toList()));
        assertTrue(device.wasReset());
    }

    @Test
    void aSecondBootloadMeanwhileLeavesThisOnesImageAlone() throws Exception {
        Bootloader32bitDevice device = new Bootloader32bitDevice();
        Bootloader32bitDevice other = new Bootloader32bitDevice();
        // The other driver runs its whole bootload while this one waits for its version reply.
        bootload(report -> {
            // Only true on the first report, so the nested bootload runs once, before this
            // driver's first report reaches its device; once it has run, other holds records and
            // later reports go straight through.
            if (other.records().isEmpty()) {
                try {
                    bootload("image8bit.hex", other::handle);
                } catch (TransactionFailureException ex) {
                    // The lambda cannot throw the checked exception, so a failed inner bootload
                    // surfaces as an unchecked one.
                    throw new IllegalStateException(ex);
                }
            }
            return device.handle(report);
        });
        // Seven records is the whole of image32bit.hex (ImageReadingTest counts seven too), so
        // nothing from the other image was mixed in.
        assertEquals(7, device.records().size());
        // The second record must still be exactly this driver's own second line.
        assertArrayEquals(HexFormat.of().parseHex("1000000000050A0F14191E23282D32373C41464B98"), device.records().get(1));
    }

    @Test
    void aDeviceThatStopsAnsweringFailsTheBootload() {
        Bootloader32bitDevice device = new Bootloader32bitDevice();
        // A one-element array is the mutable counter a lambda can update.
        int[] frames = {0};
        // Answers the version request and the first two records, then nothing.
        assertThrows(TransactionFailureException.class,
                () -> bootload(report -> ++frames[0] <= 3 ? device.handle(report) : new byte[0]));
        // Only the two answered records reached the device.
        assertEquals(2, device.records().size());
        assertFalse(device.wasReset());
    }
}
