/*
 * Opens the port settings dialog. start loads PortSettingsFXML.fxml from this class's package with
 * a controller built around this object, then shows it application-modal. The controller reaches
 * the shared settings through the UBoot field and closes the window through dialogStage.
 */
package portSettings;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloader8bit.UBoot;

public class PortSettings
{
    UBoot application;
    Stage dialogStage = new Stage();

    public PortSettings(UBoot application)
    {
        this.application = application;
    }

    public void start() throws Exception
    {
        Parent node = loadFxmlMainForm("PortSettingsFXML.fxml");

        dialogStage.initModality(Modality.APPLICATION_MODAL);
        dialogStage.setScene(new Scene(node));
        dialogStage.setTitle("Port Settings");
        // show returns at once and does not wait for the dialog to close.
        dialogStage.show();
    }

    private Parent loadFxmlMainForm(String file) throws IOException
    {
        PortSettingsFXMLController form = new PortSettingsFXMLController(this);
        URL location = getClass().getResource(file);

        FXMLLoader loader = new FXMLLoader(location);

        // The controller is set before load, so the FXML fields and initialize run on this
        // instance, which already has its constructor argument.
        loader.setController(form);

        return loader.load();
    }

    public void portSetCurrentCom(String comPort)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
