package unified.bootloader32bit;

import com.microchip.scf.CommunicationsInterface;

import java.util.HashMap;
import java.util.Map;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import unified.bootloader.model32bit.UBootModel32bit;
import unified.bootloader8bit.IMVController;
import unified.bootloader8bit.MVController;
import unified.bootloader8bit.UBoot;

/**
 * The 32-bit bootloader program: the main window, its menu bar, the model and the command
 * controller that the dialogs and the window's controller share.
 */
public class UBoot32 extends Application {

    public UBootModel32bit device = new UBootModel32bit();
    public IMVController mvcController = new MVController();
    /**
     * Drivers connected for programming, keyed by port, USB device or IP address.
     */
    public Map<String, CommunicationsInterface> startupConnectedDeviceMap = new HashMap<>();

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage stage) throws Exception {
        // The FXML names no fx:controller; the controller is set here so it can hold this object.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("UBootFXML32bit.fxml"));
        loader.setController(new UBootFXML32bitController(this));
        Parent node = loader.load();

        BorderPane root = new BorderPane(node);
        root.setTop(UBoot.createMenuBar(stage, device.ubootPojo32Bit));
        stage.setScene(new Scene(root));
        stage.setTitle("32-bit Bootloader");
        stage.show();
    }

    /**
     * The command controller's worker thread would keep the program running once its window has
     * closed.
     */
    @Override
    public void stop() {
        System.exit(0);
    }

    public UBootModel32bit getModel() {
        return device;
    }

    public void injectController(IMVController mvcController) {
        this.mvcController = mvcController;
    }

    public void injectModelCommunicationInterface(CommunicationsInterface communicationsInterface) {
        device.setCommunicationInterface(communicationsInterface);
    }

    public void setDeviceName(String deviceName) {
        device.setDeviceName(deviceName);
    }
}
