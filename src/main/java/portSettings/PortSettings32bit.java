/*
 * Opens an application-modal Port Settings dialog for the 32-bit application, loaded from
 * PortSettingsFXML32bit.fxml with a PortSettingsFXMLController32bit that is handed this object;
 * stop closes the stage.
 */
package portSettings;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloader32bit.UBoot32;

public class PortSettings32bit {
    
    UBoot32 application;
    Stage dialogStage = new Stage();
    
    public PortSettings32bit(UBoot32 application) {
        this.application = application;
    }
    
    public void start() throws Exception {
        Parent node = loadFxmlMainForm("PortSettingsFXML32bit.fxml");
        // Modality must be set before the stage is first shown, so calling start a second time on
        // the same object fails here.
        dialogStage.initModality(Modality.APPLICATION_MODAL);
        dialogStage.setScene(new Scene(node));
        dialogStage.setTitle("Port Settings");
        dialogStage.show();
    }
    
    public void stop() throws Exception {
        dialogStage.close();
    }
    
    private Parent loadFxmlMainForm(String file) throws IOException {
        PortSettingsFXMLController32bit form = new PortSettingsFXMLController32bit(this);
        URL location = getClass().getResource(file);
        FXMLLoader loader = new FXMLLoader(location);
        loader.setController(form);
        return loader.load();
    }
    
}
