package uitest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.Button;
import javafx.concurrent.Worker;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import commands.ICommand;
import exceptionclasses.TransactionFailureException;
import standins.Bootloader32bitDevice;
import task.ALoraTask;
import unified.bootloader.model.IDeviceModel;
import unified.bootloader.model32bit.UBootModel32bit;
import unified.bootloader8bit.MVController;

/** Program Device of the 32-bit window against Bootloader32bitDevice, over UART and over UDP. */
class Program32bitTest {

    /**
     * Shared by every test in the class, so the file name, protocol and port settings one test
     * leaves behind stay in place for the next.
     */
    static UBootModel32bit model;
    static Window main;

    @BeforeAll
    static void start() throws Exception {
        model = Fx.uboot32().device;
        main = Fx.stage32;
    }

    @AfterEach
    void closeDialogs() throws Exception {
        // Keeps a dialog left open by a failed test from being found by the next test's window
        // lookup.
        Fx.closeDialogs();
    }

    static List<String> hex(List<byte[]> records) {
        // Records become hex strings because lists of byte arrays compare by array identity, and
        // strings also give a readable difference on failure.
        return records.stream().map(HexFormat.of().withUpperCase()::formatHex).collect(Collectors.toList());
    }

    static void assertProgrammed(Bootloader32bitDevice device) throws Exception {
        // The status can show success before the device has read the reset from the port.
        Fx.await("the device's reset", device::wasReset);
        assertEquals(hex(Fx.hexRecords("image32bit.hex")), hex(device.records()));
    }

    @Test
    void programsOverUart() throws Exception {
        // Each run gets a new device and a new pty at the same port path, so the UART test can run
        // twice in a row.
        Bootloader32bitDevice device = new Bootloader32bitDevice();
        try (Fx.Pty pty = new Fx.Pty(Fx.PORT).serve(device::serve)) {
            model.ubootPojo32Bit.setFileName(Fx.path("image32bit.hex"));
            // The protocol is chosen first so that the settings button opens the Port Settings
            // dialog.
            Fx.select(main, "#comboProtocol", "UART");
            Fx.fire(main, "#buttonSettingsConfig");
            Window dialog = Fx.window("Port Settings", "#comboComPort");
            Fx.select(dialog, "#comboComPort", Fx.PORT);
            Fx.select(dialog, "#comboBaud", "115200");
            Fx.select(dialog, "#comboDataBits", "8");
            Fx.select(dialog, "#comboStopBits", "1");
            Fx.select(dialog, "#comboParity", "Disabled");
            Fx.fire(dialog, "#buttonApplySettings");

            // Waiting for either end text means a failed run ends the wait at once instead of
            // timing out.
            List<String> status = Fx.program(main, Fx.SUCCESS, Fx.FAILURE);
            assertEquals(Fx.SUCCESS, Fx.outcome(status), status.toString());

            assertProgrammed(device);
        }
    }

    @Test
    void programsTheSamePortTwiceOverUart() throws Exception {
        // The second run opens the same port name again, now linked to a new pty.
        programsOverUart();
        programsOverUart();
    }

    @Test
    void programDeviceStopsWhenThePortCannotBeOpened() throws Exception {
        model.ubootPojo32Bit.setFileName(Fx.path("image32bit.hex"));
        // The pty is closed when this block ends, so the port chosen in the dialog no longer
        // exists when Program Device is pressed.
        try (Fx.Pty pty = new Fx.Pty(Fx.PORT)) {
            Fx.select(main, "#comboProtocol", "UART");
            Fx.fire(main, "#buttonSettingsConfig");
            Window dialog = Fx.window("Port Settings", "#comboComPort");
            Fx.select(dialog, "#comboComPort", Fx.PORT);
            Fx.fire(dialog, "#buttonApplySettings");
        }
        // Captured before the press, so the assertion below can tell whether a new task was set.
        Object task = ((MVController) Fx.uboot32.mvcController).task;

        Fx.fire(main, "#buttonProgramDevice");

        assertSame(task, ((MVController) Fx.uboot32.mvcController).task, "nothing is run on the earlier controller");
        assertEquals("Device Creation Failed", Fx.onFx(() -> Fx.text(main, "#labelStatusResult")));
    }

    @Test
    void failedUdpRunIsRetriedByTheFailureHandler() throws Exception {
        Bootloader32bitDevice device = new Bootloader32bitDevice();
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> {
                byte[] buffer = new byte[1024];
                try {
                    // count rises with every datagram received, so only the first five requests
                    // get the short two-byte reply.
                    for (int count = 1; ; count++) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        // The first five read-version attempts get a short reply, so the first run fails.
                        byte[] reply = count <= 5 ? new byte[] {0x01, 0x10}
                                : device.handle(Arrays.copyOf(packet.getData(), packet.getLength()));
                        // An empty reply from the device means no datagram is sent back.
                        if (reply.length > 0) {
                            socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                        }
                    }
                } catch (Exception closed) {
                    // the socket is closed when the test ends
                }
            }, "UDP device");
            server.setDaemon(true);
            server.start();

            model.ubootPojo32Bit.setFileName(Fx.path("image32bit.hex"));
            Fx.select(main, "#comboProtocol", "UDP");
            Fx.fire(main, "#buttonSettingsConfig");
            Window dialog = Fx.window("UDP Settings", "#textIpPort");
            Fx.type(dialog, "#textIpAddress", "127.0.0.1");
            Fx.type(dialog, "#textIpPort", String.valueOf(socket.getLocalPort()));
            Fx.fire(dialog, "#buttonApplySettings");

            Button button = Fx.onFx(() -> Fx.node(main, "#buttonProgramDevice"));
            List<String> shownAt = Collections.synchronizedList(new ArrayList<>());
            // Records the status text each time the Program Device button becomes visible again.
            ChangeListener<Boolean> recorder = (o, was, now) -> {
                if (now) {
                    shownAt.add(Fx.text(main, "#labelStatusResult"));
                }
            };
            Fx.run(() -> button.visibleProperty().addListener(recorder));
            // Waits for success only, so the failure text of the first run does not end the wait.
            List<String> status = Fx.program(main, Fx.SUCCESS);
            Fx.run(() -> button.visibleProperty().removeListener(recorder));

            // outcome returns the first end text among those recorded, which here must be the
            // failure.
            assertEquals(Fx.FAILURE, Fx.outcome(status), "the first run fails: " + status);
            assertEquals(List.of(Fx.SUCCESS), shownAt, "the button stays hidden while the retries run");
            assertProgrammed(device);
        }
    }

    /** A command that fails as a device without an answer does. */
    static final ICommand<IDeviceModel> NO_ANSWER = new ICommand<>() {
        // Throws on every call, so any batch holding this command fails.
        public void execute() throws TransactionFailureException { throw new TransactionFailureException("no answer"); }
        public void setDataModel(IDeviceModel model) { }
        public IDeviceModel getDataModel() { return null; }
    };

    /** The window's end observers are for one run: once a run has ended their way, they must not fire again. */
    @Test
    void observersFireOnlyForTheRunTheyWereAddedFor() throws Exception {
        // A new controller, not the window's, so no earlier run's observers are involved.
        MVController controller = new MVController();
        List<String> ends = Collections.synchronizedList(new ArrayList<>());
        controller.afterFailure(event -> ends.add("failed"));
        controller.afterSuccess(event -> ends.add("succeeded"));
        // Two failing batches, then two empty ones; only the first failure and the first success
        // are expected to reach the observers.
        for (List<ICommand> batch : List.<List<ICommand>>of(List.of(NO_ANSWER), List.of(NO_ANSWER), List.of(), List.of())) {
            controller.execute(batch);
            // Read after each execute, so the wait watches the task of that batch; the state is
            // checked on the FX thread.
            ALoraTask task = controller.task;
            Fx.await("the end of the run", () -> task.getState() == Worker.State.FAILED || task.getState() == Worker.State.SUCCEEDED);
        }
        assertEquals(List.of("failed", "succeeded"), ends);
    }
}
