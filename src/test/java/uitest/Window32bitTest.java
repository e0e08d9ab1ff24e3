/*
 * Checks the 32-bit window's protocol combo, its UART, USB and UDP settings dialogs and its
 * console through the Fx helpers. Assertions read both the on-screen labels and the fields of the
 * shared UBootModel32bit. The model and window are static and set once in start, so values a test
 * applies persist into later tests. Tests that need a known starting value read it first and
 * compare against that. udpDialogOpenedWith puts the UDP fields back after changing them, and UART
 * tests open an Fx.Pty on Fx.PORT so the port exists to be chosen.
 */
package uitest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unified.bootloader.model32bit.UBootModel32bit;

/** The 32-bit window, its UART, USB and UDP settings dialogs and its console. */
class Window32bitTest {

    static UBootModel32bit model;
    static Window main;

    @BeforeAll
    static void start() throws Exception {
        model = Fx.uboot32().device;
        main = Fx.stage32;
    }

    @AfterEach
    void closeDialogs() throws Exception {
        Fx.closeDialogs();
    }

    @Test
    void windowStartsOnUdpAndShowsTheChosenProtocol() throws Exception {
        // Read from Fx rather than from the live combo, which other tests change; the window must
        // have opened on UDP.
        assertEquals("UDP", Fx.startProtocol32);
        assertEquals("Communication Method: UDP", Fx.startStatus32);
        // List.copyOf takes a plain copy of the items inside the FX-thread call, so the comparison
        // does not read a live JavaFX list off that thread.
        assertEquals(List.of("UART", "USB", "UDP"), Fx.onFx(() -> List.copyOf(Fx.<ComboBox<String>>node(main, "#comboProtocol").getItems())));

        // Each protocol is selected once, in the order Fx.selectionOrder gives for the current
        // window.
        for (String protocol : Fx.selectionOrder(main, "UART", "USB", "UDP")) {
            Fx.select(main, "#comboProtocol", protocol);
            // Waits instead of asserting at once, because the label may change after the selection
            // returns.
            Fx.await(protocol + " in the status label", () -> Fx.text(main, "#labelStatusResult").equals("Communication Method: " + protocol));
            // The choice must also reach the model's protocol type, not just the label.
            assertEquals(protocol, model.ubootPojo32Bit.getProtocolType());
        }
    }

    @Test
    void uartDialogListsThePortsAndApplyStoresTheSettings() throws Exception {
        // Fx.PORT exists only while this Fx.Pty is open, which is why the dialog can list it.
        try (Fx.Pty pty = new Fx.Pty(Fx.PORT)) {
            Fx.select(main, "#comboProtocol", "UART");
            Fx.fire(main, "#buttonSettingsConfig");
            Window dialog = Fx.window("Port Settings", "#comboComPort");
            assertTrue(Fx.onFx(() -> Fx.<ComboBox<String>>node(dialog, "#comboComPort").getItems().contains(Fx.PORT)));

            Fx.select(dialog, "#comboComPort", Fx.PORT);
            Fx.select(dialog, "#comboBaud", "57600");
            Fx.select(dialog, "#comboStopBits", "2");
            Fx.fire(dialog, "#buttonApplySettings");

            assertFalse(Fx.onFx(dialog::isShowing));
            // Only port, baud and stop bits are set and checked; data bits and parity keep
            // whatever the dialog or earlier tests left.
            assertEquals(List.of(Fx.PORT, "57600", "2"), List.of(model.dfuPojo32Bit.getComPort(),
                    model.dfuPojo32Bit.getBaudRate(), model.dfuPojo32Bit.getStopBits()));
            // The 32-bit label has no "COM: " prefix and shows parity as a boolean.
            assertEquals("/dev/ttyUSB7 @57600 DB: 8 SB: 2 Parity: false", Fx.onFx(() -> Fx.text(main, "#labelConfigStatus")));
        }
    }

    @Test
    void usbDialogAppliesWithNoDeviceChosen() throws Exception {
        Fx.select(main, "#comboProtocol", "USB");
        Fx.fire(main, "#buttonSettingsConfig");
        Window dialog = Fx.window("USB Settings", "#comboUsbDevices");
        // Before Apply the USB settings are not marked configured.
        assertFalse(model.usbPojo32Bit.getConfigured().get());

        // Apply is pressed with nothing chosen in #comboUsbDevices.
        Fx.fire(dialog, "#buttonApplySettings");

        assertFalse(Fx.onFx(dialog::isShowing));
        // Apply still marks USB as configured, with the device left null.
        assertTrue(model.usbPojo32Bit.getConfigured().get());
        assertNull(model.usbPojo32Bit.getUsbDevice());
    }

    @Test
    void udpDialogRefusesABadAddressAndAppliesAGoodOne() throws Exception {
        Fx.select(main, "#comboProtocol", "UDP");
        Fx.fire(main, "#buttonSettingsConfig");
        Window dialog = Fx.window("UDP Settings", "#textIpAddress");
        // Captured first, since earlier tests may have stored a different address.
        String before = model.udpPojo32Bit.getIpAddress();

        // No Apply is pressed here; the check is that text with an octet over 255 does not reach
        // the model while it is typed.
        Fx.type(dialog, "#textIpAddress", "300.1.1.1");
        assertEquals(before, model.udpPojo32Bit.getIpAddress(), "an address with an octet over 255 must not be stored");

        Fx.type(dialog, "#textIpAddress", "127.0.0.5");
        Fx.type(dialog, "#textIpPort", "7000");
        Fx.fire(dialog, "#buttonApplySettings");

        // After Apply the address and port are both stored as strings.
        assertEquals(List.of("127.0.0.5", "7000"), List.of(model.udpPojo32Bit.getIpAddress(), model.udpPojo32Bit.getIpPort()));
        assertEquals("IP Address: 127.0.0.5     Port: 7000", Fx.onFx(() -> Fx.text(main, "#labelConfigStatus")));
    }

    @Test
    void uartApplyWithoutPickingAPortKeepsTheStoredPort() throws Exception {
        Fx.select(main, "#comboProtocol", "UART");
        Fx.fire(main, "#buttonSettingsConfig");
        Window dialog = Fx.window("Port Settings", "#comboComPort");
        // Whatever earlier tests stored; no Fx.Pty is opened here, and no port is picked.
        String before = model.dfuPojo32Bit.getComPort();

        // Apply with the port combo left unpicked must not clear or replace the stored port.
        Fx.fire(dialog, "#buttonApplySettings");

        assertEquals(before, model.dfuPojo32Bit.getComPort());
    }

    @Test
    void uartDialogAppliesOneAndAHalfStopBits() throws Exception {
        try (Fx.Pty pty = new Fx.Pty(Fx.PORT)) {
            Fx.select(main, "#comboProtocol", "UART");
            Fx.fire(main, "#buttonSettingsConfig");
            Window dialog = Fx.window("Port Settings", "#comboComPort");
            Fx.select(dialog, "#comboComPort", Fx.PORT);
            // 1.5 is a stop-bit choice of its own and must show in the label as " SB: 1.5 ".
            Fx.select(dialog, "#comboStopBits", "1.5");
            Fx.fire(dialog, "#buttonApplySettings");

            assertTrue(Fx.onFx(() -> Fx.text(main, "#labelConfigStatus")).contains(" SB: 1.5 "));
        }
    }

    /** Opens the UDP dialog while the model holds these values and returns what it holds then. */
    static List<String> udpDialogOpenedWith(String ip, String port) throws Exception {
        // The current values are saved so they can be put back after the dialog has been opened.
        List<String> before = List.of(model.udpPojo32Bit.getIpAddress(), model.udpPojo32Bit.getIpPort());
        model.udpPojo32Bit.setIpAddress(ip);
        model.udpPojo32Bit.setIpPort(port);
        Fx.select(main, "#comboProtocol", "UDP");
        Fx.fire(main, "#buttonSettingsConfig");
        Fx.window("UDP Settings", "#textIpPort");
        // The values read right after opening show what the dialog left in the model.
        List<String> held = List.of(model.udpPojo32Bit.getIpAddress(), model.udpPojo32Bit.getIpPort());
        model.udpPojo32Bit.setIpAddress(before.get(0));
        model.udpPojo32Bit.setIpPort(before.get(1));
        return held;
    }

    @Test
    void udpDialogKeepsTheStoredPort() throws Exception {
        // A stored address and port are both kept as they were.
        assertEquals(List.of("127.0.0.9", "7001"), udpDialogOpenedWith("127.0.0.9", "7001"));
    }

    @Test
    void udpDialogKeepsTheStoredAddressWhenNoPortIsStored() throws Exception {
        // With an empty stored port, the address is kept and the port becomes 6234.
        assertEquals(List.of("127.0.0.9", "6234"), udpDialogOpenedWith("127.0.0.9", ""));
    }

    @Test
    void consoleShowsTheModelsConsoleTextAndClearLogEmptiesIt() throws Exception {
        TextArea console = Fx.console(Fx.stage32, "#console");
        // The model's console flag must read false once Fx.console has returned the console.
        assertFalse(model.ubootPojo32Bit.getConsoleState().get());

        // The text is set on the model, not on the TextArea, and reaches the window later, hence
        // the wait.
        model.setConsoleText("hello from the 32-bit test\r\n");
        Fx.await("the console text", () -> console.getText().contains("hello from the 32-bit test"));

        // Finds Clear Log in the console's context menu by its text and fires it on the FX thread;
        // orElseThrow fails the test if the entry is missing.
        Fx.run(() -> console.getContextMenu().getItems().stream()
                .filter(item -> item.getText().equals("Clear Log")).findFirst().orElseThrow().fire());
        assertEquals("", Fx.onFx(console::getText));
    }
}
