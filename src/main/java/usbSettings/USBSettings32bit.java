/*
 * Opens the 32-bit USB settings dialog. start loads USBSettingsFXML32bit.fxml with a
 * USBSettingsFXMLController32bit that holds this object, then shows the dialog application-modal.
 * The controller reaches the program's model through application and closes dialogStage itself
 * after Apply.
 */
package usbSettings;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloader32bit.UBoot32;

public class USBSettings32bit {
    
    UBoot32 application;
    
    /**
     * The stage is made once per object, and JavaFX refuses initModality once a stage has been
     * shown, so start can succeed only once per object.
     */
    Stage dialogStage = new Stage();
    
    public USBSettings32bit (UBoot32 passedApplication) {
        application = passedApplication;
    }
    
    public void start() throws Exception {
        Parent node = loadFxmlMainForm("USBSettingsFXML32bit.fxml");
        dialogStage.initModality(Modality.APPLICATION_MODAL);
        dialogStage.setScene(new Scene(node));
        dialogStage.setTitle("USB Settings");
        dialogStage.show();
    }
    
    public void close() throws Exception{
        dialogStage.close();
    }
    
    private Parent loadFxmlMainForm(String file) throws IOException {
        USBSettingsFXMLController32bit form = new USBSettingsFXMLController32bit(this);
        URL location = getClass().getResource(file);
        FXMLLoader loader = new FXMLLoader(location);
        loader.setController(form);
        return loader.load();
    }
}
