/*
 * Opens an application-modal "I2C Settings" dialog. start() loads the FXML form with a controller
 * built around this object, and that controller reaches back through it to the UBoot instance's
 * model and to dialogStage to close the window.
 */
package I2CSettings;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloader8bit.UBoot;

public class I2CSettings {

    UBoot application;
    Stage dialogStage = new Stage();

    public I2CSettings(UBoot application) {
        this.application = application;
    }

    public void start() throws Exception {
        Parent node = loadFxmlMainForm("I2CSettingsFXML.fxml");
        dialogStage.initModality(Modality.APPLICATION_MODAL);
        dialogStage.setScene(new Scene(node));
        dialogStage.setTitle("I2C Settings");
        dialogStage.show();
    }

    private Parent loadFxmlMainForm(String file) throws IOException {
        I2CSettingsFXMLController form = new I2CSettingsFXMLController(this);
        URL location = getClass().getResource(file);
        FXMLLoader loader = new FXMLLoader(location);
        // The controller is set in code, so the FXML must not declare its own fx:controller.
        // load() builds the node tree and calls the controller's initialize before it returns.
        loader.setController(form);
        return loader.load();
    }

}
