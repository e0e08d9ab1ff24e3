/*
 * Backs the port settings dialog. initialize fills the baud, data bit, stop bit and parity lists,
 * preselects each from the shared dfuPojo, and shows the pojo's port list. Apply copies every
 * choice back to the pojo, sets its configured flag and closes the window; until then the pojo is
 * left unchanged. The refresh button re-reads the pojo's port list.
 */
package portSettings;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class PortSettingsFXMLController implements Initializable
{
    /**
     * The dialog owner; application.application is the UBoot whose model holds dfuPojo, the
     * settings read and written here.
     */
    PortSettings application;

    @FXML
    private Button buttonRefresh;


    @FXML
    private ComboBox<String> comboComPort;

    @FXML
    private ComboBox<String> comboBaud;
    private final String stringBaudNone = "None";
    private final String stringBaud9600 = "9600";
    private final String stringBaud19200 = "19200";
    private final String stringBaud57600 = "57600";
    private final String stringBaud115200 = "115200";

    @FXML
    private ComboBox<String> comboDataBits;
    private final String stringDataBits4 = "4";
    private final String stringDataBits5 = "5";
    private final String stringDataBits6 = "6";
    private final String stringDataBits7 = "7";
    private final String stringDataBits8 = "8";

    @FXML
    private ComboBox<String> comboStopBits;
    private final String stringStopBits1 = "1";
    private final String stringStopBits1_5 = "1.5";
    private final String stringStopBits2 = "2";

    @FXML
    private ComboBox<String> comboParity;
    private final String stringParityEnabled = "Enabled";
    private final String stringParityDisabled = "Disabled";

    public PortSettingsFXMLController(PortSettings application)
    {
        this.application = application;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // The icon must sit in the same package as this class, since it is looked up relative to
        // it.
        Image imageRefresh = new Image(getClass().getResource("refreshIcon.png").toExternalForm());
        ImageView imageButtonRefresh = new ImageView();
        imageButtonRefresh.setImage( imageRefresh );
        // Scaled to 20 pixels wide with its aspect ratio kept, so it fits inside the button.
        imageButtonRefresh.setFitWidth( 20 );
        imageButtonRefresh.setPreserveRatio(true);
        imageButtonRefresh.setSmooth(true);
        imageButtonRefresh.setCache(true);
        buttonRefresh.setGraphic(imageButtonRefresh);

        comboComPort.getSelectionModel().selectedItemProperty().addListener(
                new ChangeListener<String>()
        {
            @Override public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue)
            {
            }
        });

        comboBaud.getItems().add(stringBaud9600);
        comboBaud.getItems().add(stringBaud19200);
        comboBaud.getItems().add(stringBaud57600);
        comboBaud.getItems().add(stringBaud115200);
        // The pojo's defaults ("9600", "8", "1", "Disabled") are all among the items added in
        // these blocks, so the first opening shows them selected.
        comboBaud.getSelectionModel().select( application.application.getModel().dfuPojo.getBaudRate());

        comboDataBits.getItems().add(stringDataBits4);
        comboDataBits.getItems().add(stringDataBits5);
        comboDataBits.getItems().add(stringDataBits6);
        comboDataBits.getItems().add(stringDataBits7);
        comboDataBits.getItems().add(stringDataBits8);
        comboDataBits.getSelectionModel().select( application.application.getModel().dfuPojo.getDataBits());

        comboStopBits.getItems().add(stringStopBits1);
        comboStopBits.getItems().add(stringStopBits1_5);
        comboStopBits.getItems().add(stringStopBits2);
        comboStopBits.getSelectionModel().select( application.application.getModel().dfuPojo.getStopBits());

        comboParity.getItems().add(stringParityEnabled);
        comboParity.getItems().add(stringParityDisabled);
        comboParity.getSelectionModel().select( application.application.getModel().dfuPojo.getParity());

        // The stored port ("None" until one is chosen) is preselected like the other settings.
        refreshCOMList();
        portSetCurrentCom(application.application.getModel().dfuPojo.getComPort());
    }

    @FXML
    void actionApplySettings(ActionEvent event)
    {
        // getValue is null for any combo with nothing chosen, for example when the port list is
        // empty, and that null is stored as it is.
        application.application.getModel().dfuPojo.setComPort(comboComPort.getValue());
        application.application.getModel().dfuPojo.setBaudRate(comboBaud.getValue());
        application.application.getModel().dfuPojo.setDataBits(comboDataBits.getValue());
        application.application.getModel().dfuPojo.setStopBits(comboStopBits.getValue());
        application.application.getModel().dfuPojo.setParity(comboParity.getValue());
        // Setting the configured property notifies its listeners on this UI thread before the
        // dialog closes.
        application.application.getModel().dfuPojo.setConfigured(true);
        application.dialogStage.close();
    }

    @FXML
    void actionRefreshComList()
    {
        // The button stays disabled while the list is swapped in and is enabled again afterwards.
        buttonRefresh.setDisable(true);
        refreshCOMList();
        buttonRefresh.setDisable(false);
    }

    void portSetCurrentCom(String currentSelectedCom)
    {
        comboComPort.getSelectionModel().select(currentSelectedCom);
    }

    public void refreshCOMList()
    {
        // The combo now shares the pojo's list object, so ports added to it later appear at once.
        // After setComList installs a new list, another refresh is needed to show it.
        comboComPort.setItems(application.application.getModel().dfuPojo.getComList());
    }
}
