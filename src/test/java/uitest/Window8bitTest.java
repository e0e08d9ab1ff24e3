/*
 * Drives the 8-bit window as a user would and checks the status labels and the shared UBootModel.
 * The tests cover the UART/I2C protocol combo, the UART and I2C settings dialogs, how those
 * dialogs treat unpicked and invalid input, the console, and the error shown when no hex file is
 * set. The model and window are static and set once, so state applied in one test is seen by later
 * ones. Tests whose result depends on a prior value read it before acting.
 */
package uitest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextArea;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unified.bootloader.model.UBootModel;

/** The 8-bit window, its settings dialogs and its console, driven as a user would. */
class Window8bitTest {

    static UBootModel model;
    static Window main;

    @BeforeAll
    static void start() throws Exception {
        model = Fx.uboot().device;
        main = Fx.stage8;
    }

    @AfterEach
    void closeDialogs() throws Exception {
        Fx.closeDialogs();
    }

    @Test
    void windowLoadsWithItsControllerAndShowsTheChosenProtocol() throws Exception {
        // Only UART and I2C are offered, in that order.
        assertEquals(List.of("UART", "I2C"), Fx.onFx(() -> List.copyOf(Fx.<ComboBox<String>>node(main, "#comboProtocol").getItems())));

        for (String protocol : Fx.selectionOrder(main, "UART", "I2C")) {
            Fx.select(main, "#comboProtocol", protocol);
            Fx.await(protocol + " in the status label", () -> Fx.text(main, "#labelStatusResult").equals("Communication Method: " + protocol));
            // Each choice must reach the model's protocol type as well as the status label.
            assertEquals(protocol, model.ubootPojo.getProtocolType());
        }
    }

    @Test
    void uartDialogListsThePortsAndApplyStoresTheSettings() throws Exception {
        // Fx.PORT exists only while this Fx.Pty is open, which is why the dialog lists it.
        try (Fx.Pty pty = new Fx.Pty(Fx.PORT)) {
            Fx.select(main, "#comboProtocol", "UART");
            Fx.fire(main, "#buttonSettingsConfig");
            Window dialog = Fx.window("Port Settings", "#comboComPort");
            assertTrue(Fx.onFx(() -> Fx.<ComboBox<String>>node(dialog, "#comboComPort").getItems().contains(Fx.PORT)));

            Fx.select(dialog, "#comboComPort", Fx.PORT);
            Fx.select(dialog, "#comboBaud", "115200");
            // Data bits, stop bits and parity differ from configureUart's 8, 1 and Disabled, so
            // values left by that helper cannot make this pass.
            Fx.select(dialog, "#comboDataBits", "7");
            Fx.select(dialog, "#comboStopBits", "2");
            Fx.select(dialog, "#comboParity", "Enabled");
            Fx.fire(dialog, "#buttonApplySettings");

            assertFalse(Fx.onFx(dialog::isShowing));
            assertEquals(List.of(Fx.PORT, "115200", "7", "2", "Enabled"), List.of(model.dfuPojo.getComPort(),
                    model.dfuPojo.getBaudRate(), model.dfuPojo.getDataBits(), model.dfuPojo.getStopBits(), model.dfuPojo.getParity()));
            // Unlike the 32-bit label, this one starts with "COM: " and shows parity as the
            // combo's text.
            assertEquals("COM: /dev/ttyUSB7 @115200 DB: 7 SB: 2 Parity: Enabled", Fx.onFx(() -> Fx.text(main, "#labelConfigStatus")));
        }
    }

    @Test
    void i2cDialogRefusesABadAddressAndAppliesAGoodOne() throws Exception {
        Fx.select(main, "#comboProtocol", "I2C");
        Fx.fire(main, "#buttonSettingsConfig");
        Window dialog = Fx.window("I2C Settings", "#fieldAddress");
        String before = model.i2cPojo.getDeviceAddress();

        // 0x1FF needs nine bits; with no Apply pressed, typing it must leave the stored address as
        // it was.
        Fx.type(dialog, "#fieldAddress", "0x1FF");
        assertEquals(before, model.i2cPojo.getDeviceAddress(), "a 9-bit address must not be stored");

        Fx.type(dialog, "#fieldAddress", "0x2A");
        Fx.type(dialog, "#fieldBitRate", "400000");
        Fx.fire(dialog, "#buttonApplySettings");

        // The address is stored as the typed text, with its 0x prefix.
        assertEquals("0x2A", model.i2cPojo.getDeviceAddress());
        assertTrue(model.i2cPojo.getConfigured().get());
        String label = Fx.onFx(() -> Fx.text(main, "#labelConfigStatus"));
        // The device name depends on the dialog or on earlier tests, so only the label's start and
        // its fixed ending are checked.
        assertTrue(label.startsWith("Device: ") && label.endsWith(" Address: 0x2A Bit Rate: 400000"), label);
    }

    @Test
    void uartApplyWithoutPickingAPortKeepsTheStoredPort() throws Exception {
        Fx.select(main, "#comboProtocol", "UART");
        Fx.fire(main, "#buttonSettingsConfig");
        Window dialog = Fx.window("Port Settings", "#comboComPort");
        String before = model.dfuPojo.getComPort();

        Fx.fire(dialog, "#buttonApplySettings");

        assertEquals(before, model.dfuPojo.getComPort());
    }

    @Test
    void i2cApplyWithoutPickingADeviceKeepsTheStoredDevice() throws Exception {
        Fx.select(main, "#comboProtocol", "I2C");
        Fx.fire(main, "#buttonSettingsConfig");
        Window dialog = Fx.window("I2C Settings", "#comboDevice");
        // Read first, since the stored device may have been set by an earlier test.
        String before = model.i2cPojo.getDeviceSelected();

        Fx.fire(dialog, "#buttonApplySettings");

        assertEquals(before, model.i2cPojo.getDeviceSelected());
    }

    @Test
    void i2cApplyWithAnInvalidAddressStoresNothingAndStaysOpen() throws Exception {
        Fx.select(main, "#comboProtocol", "I2C");
        Fx.fire(main, "#buttonSettingsConfig");
        Window dialog = Fx.window("I2C Settings", "#fieldAddress");
        String before = model.i2cPojo.getDeviceAddress();

        // Invalid address followed by Apply: nothing is stored and the dialog stays open, unlike a
        // valid Apply, which closes it.
        Fx.type(dialog, "#fieldAddress", "0x1FF");
        Fx.fire(dialog, "#buttonApplySettings");

        assertEquals(before, model.i2cPojo.getDeviceAddress());
        assertTrue(Fx.onFx(dialog::isShowing));
    }

    @Test
    void consoleShowsTheModelsConsoleTextAndClearLogEmptiesIt() throws Exception {
        TextArea console = Fx.console(Fx.stage8, "#console");
        assertFalse(model.ubootPojo.getConsoleState().get(), "the flag is put back so the next View > Console reopens it");

        // The text is set on the model and shows in the console later, hence the wait.
        model.setConsoleText("hello from the 8-bit test\r\n");
        Fx.await("the console text", () -> console.getText().contains("hello from the 8-bit test"));

        Fx.run(() -> console.getContextMenu().getItems().stream()
                .filter(item -> item.getText().equals("Clear Log")).findFirst().orElseThrow().fire());
        assertEquals("", Fx.onFx(console::getText));
    }

    @Test
    void programDeviceWithoutAHexFileShowsAnError() throws Exception {
        // A null file name is the case under test; Program8bitTest's chooseImage sets a file again
        // before each of its runs.
        model.ubootPojo.setFileName(null);
        // The alert is shown with showAndWait, so the button is pressed without waiting for it.
        javafx.application.Platform.runLater(() -> Fx.<javafx.scene.control.Button>node(main, "#buttonProgramDevice").fire());

        // The alert is found by its title and its .dialog-pane node.
        Window alert = Fx.window("Error Dialog", ".dialog-pane");
        DialogPane pane = Fx.node(alert, ".dialog-pane");
        assertTrue(Fx.onFx(pane::getContentText).startsWith("HEX file not selected."));
        // Pressing OK closes the alert and ends the showAndWait that the runLater call is still
        // inside.
        Fx.run(() -> ((javafx.scene.control.Button) pane.lookupButton(ButtonType.OK)).fire());
        // Waits for the close so the alert is gone before closeDialogs and the next test run.
        Fx.await("the alert to close", () -> !alert.isShowing());
    }
}
