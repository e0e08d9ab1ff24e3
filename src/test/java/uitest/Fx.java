/*
 * Gives the UI tests one JavaFX toolkit with both bootloader windows built once and then shared,
 * plus helpers that run code on the FX thread and wait for its result. Waits poll conditions on
 * the FX thread until WAIT_MS runs out, and program records every status text from the press of
 * Program Device until an expected end text appears. Test data helpers read Intel HEX files from
 * the test resources. Pty starts socat to make a linked pseudo-terminal pair, so the program opens
 * a serial port while a device runs on the other end in a daemon thread.
 */
package uitest;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import unified.bootloader32bit.UBoot32;
import unified.bootloader8bit.UBoot;

/**
 * Shared JavaFX harness: one UBoot and one UBoot32 window for the whole test JVM (their consoles
 * are static singletons bound to the first application), FX-thread helpers, bounded waits, and
 * socat pty pairs standing in for serial ports.
 */
final class Fx {

    /**
     * Bounds each FX call in onFx and each await loop: 60 seconds.
     */
    static final long WAIT_MS = 60_000;
    /** The serial port name the program sees; the README's manual runs use /dev/ttyUSB9. */
    static final String PORT = "/dev/ttyUSB7";

    /**
     * Set once by startFx; a non-null uboot is also what marks the harness as started.
     */
    static UBoot uboot;
    static Stage stage8;
    static UBoot32 uboot32;
    static Stage stage32;
    /** The 32-bit window's protocol and status text right after it started. */
    static String startProtocol32;
    static String startStatus32;

    private Fx() {
    }

    /**
     * Synchronized, and returns at once when uboot is set, so the windows are built once per JVM
     * even when test classes call it concurrently.
     */
    static synchronized void startFx() throws Exception {
        if (uboot != null) {
            return;
        }
        CompletableFuture<Void> started = new CompletableFuture<>();
        try {
            // Platform.startup throws IllegalStateException when the toolkit is already running,
            // which is treated as started too.
            Platform.startup(() -> started.complete(null));
        } catch (IllegalStateException alreadyStarted) {
            started.complete(null);
        }
        started.get(WAIT_MS, TimeUnit.MILLISECONDS);
        // Without this, JavaFX would shut the platform down when the last window closes, and later
        // tests could not run code on the FX thread.
        Platform.setImplicitExit(false);
        run(() -> {
            uboot = new UBoot();
            stage8 = new Stage();
            uboot.start(stage8);
            uboot32 = new UBoot32();
            stage32 = new Stage();
            uboot32.start(stage32);
            // Recorded before any test touches the window, so later tests can compare against the
            // start state.
            startProtocol32 = Fx.<ComboBox<String>>node(stage32, "#comboProtocol").getValue();
            startStatus32 = text(stage32, "#labelStatusResult");
        });
    }

    /**
     * Starts the harness on first use and returns the shared 8-bit application.
     */
    static UBoot uboot() throws Exception {
        startFx();
        return uboot;
    }

    static UBoot32 uboot32() throws Exception {
        startFx();
        return uboot32;
    }

    // ---- FX thread -------------------------------------------------------------------------

    interface FxAction {
        /**
         * Like Runnable, but may throw checked exceptions, which onFx passes back to the caller.
         */
        void run() throws Exception;
    }

    /**
     * When already on the FX thread the action runs inline; queueing it with runLater and then
     * blocking would deadlock, since the queued action could only run after this call returned.
     */
    static <T> T onFx(Callable<T> action) throws Exception {
        if (Platform.isFxApplicationThread()) {
            return action.call();
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            // A timeout surfaces as TimeoutException; an Exception thrown by the action is
            // rethrown as is, while an Error such as an AssertionError stays wrapped in the
            // ExecutionException.
            return result.get(WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    static void run(FxAction action) throws Exception {
        // Adapts the action to a Callable that returns null.
        onFx(() -> {
            action.run();
            return null;
        });
    }

    /** Waits, up to WAIT_MS, until the condition (evaluated on the FX thread) holds. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms; the deadline is checked only after a false result, and fail throws,
        // which ends the loop.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!onFx(condition)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    // ---- windows and controls --------------------------------------------------------------

    @SuppressWarnings("unchecked")
    static <T extends Node> T node(Window window, String selector) {
        // lookup returns the first match; a missing node fails the test with the selector in the
        // message instead of a later NullPointerException.
        Node node = window.getScene().lookup(selector);
        if (node == null) {
            throw new AssertionError(selector + " not found");
        }
        return (T) node;
    }

    static String text(Window window, String selector) {
        Node node = node(window, selector);
        // Only Labeled and TextInputControl nodes are handled; any other node type fails here with
        // ClassCastException.
        return node instanceof javafx.scene.control.Labeled ? ((javafx.scene.control.Labeled) node).getText()
                : ((javafx.scene.control.TextInputControl) node).getText();
    }

    /** The showing window with this title that holds a node matching the selector. */
    static Window window(String title, String selector) throws Exception {
        // A one-element array lets the lambda hand back the window; await returns only once it has
        // been set.
        Window[] found = new Window[1];
        await("window \"" + title + "\"", () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof Stage && title.equals(((Stage) w).getTitle())
                        && w.getScene().lookup(selector) != null) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Closes any settings dialog a failed test may have left open. */
    static void closeDialogs() throws Exception {
        run(() -> {
            // Iterates a copy, because closing a stage changes Window.getWindows() while the loop
            // runs.
            for (Window w : new ArrayList<>(Window.getWindows())) {
                if (w instanceof Stage && ((Stage) w).getTitle() != null && ((Stage) w).getTitle().endsWith("Settings")) {
                    ((Stage) w).close();
                }
            }
        });
    }

    static void fire(Window window, String selector) throws Exception {
        run(() -> Fx.<ButtonBase>node(window, selector).fire());
    }

    static void select(Window window, String selector, String value) throws Exception {
        run(() -> Fx.<ComboBox<String>>node(window, selector).getSelectionModel().select(value));
    }

    /** The protocols starting after the window's current one, so that each choice is a change. */
    static List<String> selectionOrder(Window window, String... protocols) throws Exception {
        // Example: for protocols (UART, UDP, I2C) and current UDP at index 1, rotating by -2 gives
        // (I2C, UART, UDP); a current value not in the list gives indexOf -1, a rotation of 0, and
        // the order unchanged.
        List<String> order = new ArrayList<>(List.of(protocols));
        String current = onFx(() -> Fx.<ComboBox<String>>node(window, "#comboProtocol").getValue());
        Collections.rotate(order, -(order.indexOf(current) + 1));
        return order;
    }

    static void type(Window window, String selector, String value) throws Exception {
        run(() -> Fx.<javafx.scene.control.TextField>node(window, selector).setText(value));
    }

    static void menu(Stage stage, String menu, String item) throws Exception {
        run(() -> {
            // Expects the stage's root to be a BorderPane with the MenuBar on top; any other
            // layout fails with ClassCastException.
            MenuBar bar = (MenuBar) ((BorderPane) stage.getScene().getRoot()).getTop();
            for (Menu m : bar.getMenus()) {
                for (MenuItem i : m.getItems()) {
                    if (m.getText().equals(menu) && i.getText().equals(item)) {
                        // The first matching item is fired and the return leaves the lambda, so
                        // fail below is reached only when nothing matched.
                        i.fire();
                        return;
                    }
                }
            }
            fail("no menu item " + menu + " > " + item);
        });
    }

    /**
     * Opens View > Console of the given window and returns the console's text area. Both programs'
     * consoles have the same title and text area id, so any console already showing is hidden first.
     */
    static TextArea console(Stage stage, String textAreaId) throws Exception {
        // Another console still showing would match the same title and selector, so window() might
        // return it instead of this stage's console.
        run(() -> new ArrayList<>(Window.getWindows()).stream()
                .filter(w -> w instanceof Stage && "Console".equals(((Stage) w).getTitle())).forEach(Window::hide));
        menu(stage, "View", "Console");
        return node(window("Console", textAreaId), textAreaId);
    }

    static final String SUCCESS = "Disconnected after Programming was Successful.";
    static final String FAILURE = "Disconnected after Programming Failed.";

    /**
     * Presses Program Device and returns every status text the window shows until one of
     * {@code ends} appears.
     */
    static List<String> program(Window window, String... ends) throws Exception {
        // Filled by the listener on the FX thread and copied on the test thread at the end, hence
        // the synchronized list.
        List<String> status = Collections.synchronizedList(new ArrayList<>());
        ChangeListener<String> recorder = (o, old, now) -> status.add(now);
        Label label = onFx(() -> node(window, "#labelStatusResult"));
        // The listener is attached before the button is fired, so no status change of the run is
        // missed.
        run(() -> label.textProperty().addListener(recorder));
        try {
            fire(window, "#buttonProgramDevice");
            // Searches every recorded text, not just the label's current one, so an end text that
            // is quickly replaced still ends the wait.
            await("one of " + List.of(ends), () -> List.of(ends).stream().anyMatch(status::contains));
        } finally {
            // Removed even after a timeout, so a later run does not keep adding texts to this
            // list.
            run(() -> label.textProperty().removeListener(recorder));
        }
        return new ArrayList<>(status);
    }

    /** The first end-of-run status among the texts. */
    static String outcome(List<String> status) {
        // Returns "none" when neither end text was recorded.
        return status.stream().filter(s -> s.equals(SUCCESS) || s.equals(FAILURE)).findFirst().orElse("none");
    }

    // ---- test data ---------------------------------------------------------------------------

    static String path(String file) {
        // Resolved against the working directory.
        return Path.of("src/test/resources", file).toAbsolutePath().toString();
    }

    /** The records of an Intel HEX file, each as its bytes (count, address, type, data, checksum). */
    static List<byte[]> hexRecords(String file) throws IOException {
        List<byte[]> records = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(path(file)))) {
            if (line.startsWith(":")) {
                // A line of 1 + 2n characters gives n bytes; for example 11 characters give (11 -
                // 1) / 2 = 5 bytes, and an odd trailing character would be dropped.
                byte[] bytes = new byte[(line.length() - 1) / 2];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) Integer.parseInt(line.substring(1 + 2 * i, 3 + 2 * i), 16);
                }
                records.add(bytes);
            }
        }
        return records;
    }

    /** The data bytes of an Intel HEX file by absolute address (extended linear addresses applied). */
    static Map<Integer, Integer> hexBytes(String file) throws IOException {
        Map<Integer, Integer> bytes = new TreeMap<>();
        int base = 0;
        for (byte[] r : hexRecords(file)) {
            // Byte 0 is the data count, bytes 1 and 2 the big-endian 16-bit offset, and byte 3 the
            // record type.
            int count = r[0] & 0xFF;
            int offset = (r[1] & 0xFF) << 8 | (r[2] & 0xFF);
            if (r[3] == 4) {
                // A type 4 record sets the upper 16 address bits: data bytes 0x12, 0x34 give base
                // 0x12340000 for the data records that follow.
                base = ((r[4] & 0xFF) << 8 | (r[5] & 0xFF)) << 16;
            } else if (r[3] == 0) {
                // Only type 0 records carry data here; other types are skipped, and a later byte
                // at the same address replaces the earlier one.
                for (int i = 0; i < count; i++) {
                    bytes.put(base + offset + i, r[4 + i] & 0xFF);
                }
            }
        }
        return bytes;
    }

    // ---- serial port stand-in ------------------------------------------------------------------

    interface Server {
        void serve(InputStream in, OutputStream out) throws IOException;
    }

    /**
     * Numbers the device links, so each Pty in this JVM gets its own name.
     */
    private static final AtomicInteger PTYS = new AtomicInteger();

    /**
     * A socat pty pair: the program opens {@code programLink}; {@link #serve} runs a device on the
     * other end in a thread of this JVM.
     */
    static final class Pty implements AutoCloseable {
        final Path programLink;
        final Path deviceLink;
        private final Process socat;
        private Thread server;
        private InputStream in;
        private OutputStream out;

        Pty(String programLink) throws Exception {
            this.programLink = Path.of(programLink);
            // The process id plus the counter keeps device link names apart across Pty instances
            // and concurrent test JVMs.
            this.deviceLink = Path.of("/tmp", "uboot-test-" + ProcessHandle.current().pid() + "-" + PTYS.incrementAndGet());
            // A stale link left by an earlier run would make the wait below pass before socat has
            // created the new one.
            Files.deleteIfExists(this.programLink);
            // raw and echo=0 keep bytes unchanged and keep what one end writes from being
            // reflected back to it; socat's output is discarded.
            socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + programLink, "pty,raw,echo=0,link=" + deviceLink)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // Polls every 20 ms for up to 10 s; if socat exits or the time runs out, the Pty is
            // closed before the test fails.
            long end = System.currentTimeMillis() + 10_000;
            while (!(Files.exists(this.programLink) && Files.exists(deviceLink))) {
                if (!socat.isAlive() || System.currentTimeMillis() > end) {
                    close();
                    fail("socat did not create " + programLink + " and " + deviceLink);
                }
                Thread.sleep(20);
            }
        }

        /**
         * Opens both device-side streams before starting the thread; an IOException ends the
         * device quietly, and the daemon flag keeps a blocked device thread from holding the JVM
         * open.
         */
        Pty serve(Server device) throws IOException {
            in = new FileInputStream(deviceLink.toFile());
            out = new FileOutputStream(deviceLink.toFile());
            server = new Thread(() -> {
                try {
                    device.serve(in, out);
                } catch (IOException e) {
                    // the pty went away at the end of the test
                }
            }, "device on " + deviceLink);
            server.setDaemon(true);
            server.start();
            return this;
        }

        @Override
        public void close() throws Exception {
            // Asks socat to stop and kills it forcibly if it has not exited within 5 seconds.
            socat.destroy();
            if (!socat.waitFor(5, TimeUnit.SECONDS)) {
                socat.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
            }
            // in and out are null when serve was never called, as for a Pty used only to create
            // the port.
            for (AutoCloseable c : new AutoCloseable[] {in, out}) {
                if (c != null) {
                    try {
                        c.close();
                    } catch (IOException ignored) {
                        // already gone with the pty
                    }
                }
            }
            if (server != null) {
                // The join is bounded, so a device thread still blocked in a read cannot hang
                // close.
                server.join(5_000);
            }
            Files.deleteIfExists(programLink);
            Files.deleteIfExists(deviceLink);
        }
    }
}
