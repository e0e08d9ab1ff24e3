/*
 * Drives the 8-bit window's Program Device action from start to finish, then checks what a
 * simulated device received. Each test picks the hex image and memory options and sets up a
 * transport: UART through an Fx.Pty on Fx.PORT served by a Bootloader8bitDevice, or I2C through a
 * USB bridge found by ServiceLoader. It then runs the program step and compares the reported
 * outcome, progress bar, console log and device memory with the hex file. The model and main
 * window are static and set once from Fx, so choices made in one test carry into the next.
 */
package uitest;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standins.Bootloader8bitDevice;
import standins.I2CBridgeStandIn;
import unified.bootloader.model.UBootModel;

/** Program Device of the 8-bit window against the device stand-ins, over UART and over I2C. */
class Program8bitTest {

    /**
     * Resource name of the ServiceLoader registration file for the USB communications interface;
     * bridgeFirst reroutes lookups of exactly this name and no other.
     */
    static final String USB_SERVICE = "META-INF/services/com.microchip.scf.usb.USBCommunicationsInterface";

    /**
     * Shared by every test in the class and never reset, so the file name and combo choices a test
     * applies stay in effect for later tests.
     */
    static UBootModel model;
    static Window main;

    @BeforeAll
    static void start() throws Exception {
        model = Fx.uboot().device;
        main = Fx.stage8;
    }

    /**
     * Runs after each test, whether it passed or failed, so dialogs a test left open are not
     * carried into the next one.
     */
    @AfterEach
    void closeDialogs() throws Exception {
        Fx.closeDialogs();
    }

    /** Chooses the image with EEPROM and configuration words enabled. */
    static void chooseImage() throws Exception {
        // The file name is set on the model directly, with no file chooser; both combos are then
        // enabled so the run also writes the EEPROM and configuration-word regions that
        // assertHoldsImage checks with withConfig true.
        model.ubootPojo.setFileName(Fx.path("image8bit.hex"));
        Fx.select(main, "#comboProgramEEData", "Enabled");
        Fx.select(main, "#comboProgramConfigWords", "Enabled");
    }

    /**
     * Selects UART and applies 115200 baud, 8 data bits, 1 stop bit and no parity on Fx.PORT;
     * callers open an Fx.Pty on that port first so it can be picked.
     */
    static void configureUart() throws Exception {
        Fx.select(main, "#comboProtocol", "UART");
        Fx.fire(main, "#buttonSettingsConfig");
        Window dialog = Fx.window("Port Settings", "#comboComPort");
        Fx.select(dialog, "#comboComPort", Fx.PORT);
        Fx.select(dialog, "#comboBaud", "115200");
        Fx.select(dialog, "#comboDataBits", "8");
        Fx.select(dialog, "#comboStopBits", "1");
        Fx.select(dialog, "#comboParity", "Disabled");
        Fx.fire(dialog, "#buttonApplySettings");
    }

    /**
     * Fx.program is given both end states; Fx.outcome picks the one the collected statuses ended
     * on, and the whole list becomes the failure message so every status seen is shown.
     */
    static void programAndAwait(String result) throws Exception {
        List<String> status = Fx.program(main, Fx.SUCCESS, Fx.FAILURE);
        assertEquals(result, Fx.outcome(status), status.toString());
    }

    /** Without configuration words, their bytes stay unwritten (I2C does not yet support them). */
    static void assertHoldsImage(Bootloader8bitDevice device, boolean withConfig) throws Exception {
        // The status can show success before the device has read the reset from the port.
        Fx.await("the device's reset", device::wasReset);
        // Expected bytes, address to value, read from the same file chooseImage selects.
        Map<Integer, Integer> image = Fx.hexBytes("image8bit.hex");
        // Guards the check itself: the image must hold data at 0x800, 0x300000 and 0xF00000, so
        // each region is actually compared below.
        assertTrue(image.containsKey(0x800) && image.containsKey(0xF00000) && image.containsKey(0x300000));
        if (!withConfig) {
            // Drops the range from 0x300000 up to but not including 0xF00000; bytes at 0xF00000
            // and above are still expected.
            image.keySet().removeIf(address -> address >= 0x300000 && address < 0xF00000);
            // An unwritten byte reads 0xFF, so the first address of the dropped range must still
            // hold 0xFF.
            assertEquals(0xFF, device.read(0x300000));
        }
        // assertAll compares every byte and reports each mismatch with its address instead of
        // stopping at the first.
        assertAll(image.entrySet().stream().map(e -> () ->
                assertEquals(e.getValue(), device.read(e.getKey()), String.format("byte at 0x%X", e.getKey()))));
    }

    @Test
    void programsOverUartAndLogsEveryStep() throws Exception {
        Bootloader8bitDevice device = new Bootloader8bitDevice();
        // The port is served by device::serve only inside this block; try-with-resources closes it
        // even when an assertion fails.
        try (Fx.Pty pty = new Fx.Pty(Fx.PORT).serve(device::serve)) {
            TextArea console = Fx.console(Fx.stage8, "#console");
            // Clearing first means the step checks below only see this run's log.
            Fx.run(console::clear);
            chooseImage();
            configureUart();

            programAndAwait(Fx.SUCCESS);

            // A successful run leaves the progress bar full, at 1.0.
            assertEquals(1.0, Fx.onFx(() -> Fx.<ProgressBar>node(main, "#progressBar").getProgress()));
            assertHoldsImage(device, true);
            String log = Fx.onFx(console::getText);
            // Each message must appear somewhere in the log; their order is not checked.
            for (String step : List.of("Bootloading started", "Reading Version ...", "Bootloader Version Read Successful",
                    "Erasing Device ...", "Erase Successful", "Programming Flash ...", "Flashed Programmed",
                    "Programming EEData ...", "EEData Programmed", "Programming Configuration Words ...",
                    "Configuration Words Programmed", "Retrieving Checksum ...", "Checksum Matched",
                    "Resetting Device", "Device Reset", "Bootloading Successful")) {
                assertTrue(log.contains(step), "console log lacks \"" + step + "\":\n" + log);
            }
        }
    }

    @Test
    void wrongChecksumFromTheDeviceFailsTheRun() throws Exception {
        // Built with (false, true); this test relies on it answering with a checksum that does not
        // match the image.
        Bootloader8bitDevice device = new Bootloader8bitDevice(false, true);
        try (Fx.Pty pty = new Fx.Pty(Fx.PORT).serve(device::serve)) {
            chooseImage();
            configureUart();

            programAndAwait(Fx.FAILURE);

            // After the failed run the progress bar reads 0.0.
            assertEquals(0.0, Fx.onFx(() -> Fx.<ProgressBar>node(main, "#progressBar").getProgress()));
            // The reset step must not be reached once the checksum step has failed.
            assertFalse(device.wasReset(), "no reset after a checksum mismatch");
        }
    }

    /**
     * The controller finds the USB driver with ServiceLoader through the FX thread's context class
     * loader; this one lists the bridge stand-in's registration first, as the README's bridge start
     * does with the classpath.
     */
    static ClassLoader bridgeFirst(ClassLoader parent) {
        // Overrides only getResources, the call ServiceLoader uses to find registration files;
        // every other name goes to the parent unchanged.
        return new ClassLoader(parent) {
            @Override
            public Enumeration<URL> getResources(String name) throws IOException {
                if (!name.equals(USB_SERVICE)) {
                    return super.getResources(name);
                }
                // A relative path, resolved against the working directory, so the tests must run
                // from the directory that holds stubs/i2c-bridge.
                List<URL> urls = new ArrayList<>(List.of(Path.of("stubs/i2c-bridge", USB_SERVICE).toUri().toURL()));
                // The parent's registrations follow, so the bridge entry is the first one a
                // ServiceLoader iteration meets; any entry the parent also has stays in the list.
                urls.addAll(Collections.list(super.getResources(name)));
                return Collections.enumeration(urls);
            }
        };
    }

    @Test
    void programsOverI2cThroughTheUsbBridge() throws Exception {
        // Context class loaders are per thread, so the loader is read and replaced on the FX
        // thread itself; the original is kept to restore afterwards.
        ClassLoader original = Fx.onFx(() -> Thread.currentThread().getContextClassLoader());
        Fx.run(() -> Thread.currentThread().setContextClassLoader(bridgeFirst(original)));
        try {
            chooseImage();
            // chooseImage enabled configuration words; turning them off here is why
            // assertHoldsImage is called with false.
            Fx.select(main, "#comboProgramConfigWords", "Disabled");
            Fx.select(main, "#comboProtocol", "I2C");
            Fx.fire(main, "#buttonSettingsConfig");
            Window dialog = Fx.window("I2C Settings", "#comboDevice");
            Fx.select(dialog, "#comboDevice", "DD");
            Fx.type(dialog, "#fieldAddress", "0x12");
            Fx.type(dialog, "#fieldBitRate", "100000");
            Fx.fire(dialog, "#buttonApplySettings");
            // Confirms Apply stored the device choice before the run starts.
            assertEquals("DD", model.i2cPojo.getDeviceSelected());

            programAndAwait(Fx.SUCCESS);

            // A new bridge object is made only to reach device(), whose memory must be the one
            // this run wrote to.
            assertHoldsImage(new I2CBridgeStandIn().device(), false);
        } finally {
            // Done in finally so a failing assertion still restores the FX thread's loader for
            // later tests.
            Fx.run(() -> Thread.currentThread().setContextClassLoader(original));
        }
    }
}
