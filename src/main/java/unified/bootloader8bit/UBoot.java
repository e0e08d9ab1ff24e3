package unified.bootloader8bit;

import com.microchip.scf.CommunicationsInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import unified.bootloader.model.UBootModel;
import unified.bootloader.model.UBootPojo;

/**
 * The 8-bit bootloader program: the main window, its menu bar, the model and the command
 * controller that the dialogs and the window's controller share.
 */
public class UBoot extends Application {

    public UBootModel device = new UBootModel();
    public IMVController mvcController = new MVController();
    public Map<String, CommunicationsInterface> startupConnectedDeviceMap = new HashMap<>();

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage stage) throws Exception {
        // The FXML names no fx:controller; the controller is set here so it can hold this object.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("UBootFXML.fxml"));
        loader.setController(new UBootFXMLController(this));
        Parent node = loader.load();

        BorderPane root = new BorderPane(node);
        root.setTop(createMenuBar(stage, device.ubootPojo));
        stage.setScene(new Scene(root));
        stage.setTitle("8-bit Bootloader");
        stage.show();
    }

    /**
     * Builds the menu bar of either program. The items only set the pojo's file name and flags;
     * the window's controller listens to the flags.
     */
    public static MenuBar createMenuBar(Stage stage, UBootPojo pojo) {
        MenuItem openHex = new MenuItem("Open hex file");
        openHex.setOnAction(event -> {
            FileChooser fileOpenDialog = new FileChooser();
            fileOpenDialog.setTitle("Open hex file");
            fileOpenDialog.getExtensionFilters().add(new FileChooser.ExtensionFilter("HEX files (*.hex)", "*.hex"));
            File file = fileOpenDialog.showOpenDialog(stage);
            if (file != null) {
                pojo.setFileName(file.getPath());
            }
        });
        MenuItem settings = new MenuItem("Communication Settings");
        settings.setOnAction(event -> pojo.setConfigurationChangedState(true));
        MenuItem console = new MenuItem("Console");
        console.setOnAction(event -> pojo.setConsoleState(true));

        return new MenuBar(new Menu("File", null, openHex), new Menu("Settings", null, settings),
                new Menu("View", null, console));
    }

    /**
     * The command controller's worker thread would keep the program running once its window has
     * closed.
     */
    @Override
    public void stop() {
        System.exit(0);
    }

    public UBootModel getModel() {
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
