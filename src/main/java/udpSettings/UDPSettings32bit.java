/*
 * Opens the UDP settings form as an application-modal window of the 32-bit program. The form's
 * controller is given this object, so through application it reads and writes the model, and
 * through dialogStage it closes the window once Apply succeeds.
 */
package udpSettings;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloader32bit.UBoot32;

/**
 * UDP settings dialog box
 */
public class UDPSettings32bit 
{
    UBoot32 application;
    /**
     * Each object has one stage, so start must run only once: initModality on a stage that has
     * already been shown throws IllegalStateException.
     */
    Stage dialogStage = new Stage();
    public UDPSettings32bit(UBoot32 application) 
    {
        this.application = application;
    }
    public void start() throws Exception
    {
        Parent node = loadFxmlMainForm("UDPSettingsFXML32bit.fxml");
        dialogStage.initModality(Modality.APPLICATION_MODAL); 
        dialogStage.setScene(new Scene(node));
        dialogStage.setTitle("UDP Settings");
        dialogStage.show();
    }
    public void close() throws Exception
    {
        dialogStage.close();
    }
    /**
     * Load FXML Form according to the file passed
     *
     * @param fileName FXML file name.
     * @return FXML parent.
     */
    private Parent loadFxmlMainForm(String fileName) throws IOException 
    {
        UDPSettingsFXMLController32bit form = new UDPSettingsFXMLController32bit(this);
        URL url = getClass().getResource(fileName);
        FXMLLoader loader = new FXMLLoader(url);
        loader.setController(form);
        // load injects the @FXML fields and then calls the controller's initialize, so the fields
        // hold stored or default values before start shows the window.
        return loader.load();
    }

}
