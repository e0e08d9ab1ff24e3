/*
 * Backs the serial port settings dialog for 32-bit devices, with this controller built around the
 * dialog's owner object. initialize fills the baud, data bits, stop bits and parity lists with
 * fixed strings, takes the port list from the model, and preselects each box from the values
 * stored in the model's dfuPojo32Bit. actionApplySettings copies the five current selections back
 * into that object, marks it configured and closes the dialog stage. The refresh button reloads
 * the port list on request.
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
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class PortSettingsFXMLController32bit implements Initializable {

    /**
     * Owner of the dialog; its application field reaches the shared model, and its dialogStage is
     * closed on apply.
     */
    PortSettings32bit application;

    @FXML private Label labelComPort;
    @FXML private Label labelBaud;
    @FXML private Label labelDataBits;
    @FXML private Label labelStopBits;
    @FXML private Label labelParity;
    
    @FXML private ComboBox<String> comboComPort;
    @FXML private ComboBox<String> comboBaud;
        /**
         * Not added to the baud list, so the only baud entries are the four numeric rates.
         */
        private final String stringBaudNone = "None";
        private final String stringBaud9600 = "9600";
        private final String stringBaud19200 = "19200";
        private final String stringBaud57600 = "57600";
        private final String stringBaud115200 = "115200";
    @FXML private ComboBox<String> comboDataBits;
        private final String stringDataBits4 = "4";
        private final String stringDataBits5 = "5";
        private final String stringDataBits6 = "6";
        private final String stringDataBits7 = "7";
        private final String stringDataBits8 = "8";
    @FXML private ComboBox<String> comboStopBits;
        private final String stringStopBits1 = "1";
        private final String stringStopBits15 = "1.5";
        private final String stringStopBits2 = "2";
    @FXML private ComboBox<String> comboParity;
        private final String stringParityEnabled = "Enabled";
        private final String stringParityDisabled = "Disabled";
    private final String stringNotConfigured = "Not Configured";
    private final String stringReady = "Ready";
    
    @FXML private Button buttonApplySettings;
    @FXML private Button buttonRefresh;
    
    public PortSettingsFXMLController32bit(PortSettings32bit application) {
        this.application = application;
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // The icon is resolved relative to this class's package, so refreshIcon.png must sit
        // beside it on the class path; if getResource returns null, initialize throws a
        // NullPointerException.
        Image imageRefresh = new Image(getClass().getResource("refreshIcon.png").toExternalForm());
        ImageView imageButtonRefresh = new ImageView();
        imageButtonRefresh.setImage(imageRefresh);
        imageButtonRefresh.setFitWidth(20);
        imageButtonRefresh.setPreserveRatio(true);
        imageButtonRefresh.setSmooth(true);
        imageButtonRefresh.setCache(true);
        buttonRefresh.setGraphic(imageButtonRefresh);
        
        // The listener body is empty, so choosing a port changes nothing until Apply is pressed.
        comboComPort.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                
            }
        });
        
        comboBaud.getItems().add(stringBaud9600);
        comboBaud.getItems().add(stringBaud19200);
        comboBaud.getItems().add(stringBaud57600);
        comboBaud.getItems().add(stringBaud115200);
        // Each box is preselected with the string stored in the model, so stored values need the
        // same text as the entries added here, such as 115200 or 1.5.
        comboBaud.getSelectionModel().select(application.application.getModel().dfuPojo32Bit.getBaudRate());
        
        comboDataBits.getItems().add(stringDataBits4);
        comboDataBits.getItems().add(stringDataBits5);
        comboDataBits.getItems().add(stringDataBits6);
        comboDataBits.getItems().add(stringDataBits7);
        comboDataBits.getItems().add(stringDataBits8);
        comboDataBits.getSelectionModel().select(application.application.getModel().dfuPojo32Bit.getDataBits());
        
        comboStopBits.getItems().add(stringStopBits1);
        comboStopBits.getItems().add(stringStopBits15);
        comboStopBits.getItems().add(stringStopBits2);
        comboStopBits.getSelectionModel().select(application.application.getModel().dfuPojo32Bit.getStopBits());
        
        comboParity.getItems().add(stringParityEnabled);
        comboParity.getItems().add(stringParityDisabled);
        comboParity.getSelectionModel().select(application.application.getModel().dfuPojo32Bit.getParity());
        
        // The port list comes from the model rather than fixed strings, and the stored port ("None"
        // until one is chosen) is preselected.
        refreshCOMList();
        comboComPort.getSelectionModel().select(application.application.getModel().dfuPojo32Bit.getComPort());
        
    }

    @FXML
    void actionApplySettings(ActionEvent event) {

        // Values are copied as they stand; a box with nothing chosen passes null to the model.
        application.application.getModel().dfuPojo32Bit.setComPort( comboComPort.getValue() );
        application.application.getModel().dfuPojo32Bit.setBaudRate( comboBaud.getValue() );
        application.application.getModel().dfuPojo32Bit.setDataBits( comboDataBits.getValue() );
        application.application.getModel().dfuPojo32Bit.setStopBits( comboStopBits.getValue() );
        application.application.getModel().dfuPojo32Bit.setParity( comboParity.getValue() );
        
        if(comboParity.getValue() != null && comboParity.getValue().contains(stringParityEnabled)){
        }
         
        // Marks the settings as applied whichever boxes were set.
        application.application.getModel().dfuPojo32Bit.setConfigured(true);
        
        // Closing the window by other means does not run this method, so none of the writes above
        // happen.
        application.dialogStage.close();
    }

    @FXML
    void actionRefreshComList() {
        buttonRefresh.setDisable(true);
        refreshCOMList();
        buttonRefresh.setDisable(false);
    }
    
    public void refreshCOMList(){
        
        // setItems makes the box show the model's own list object, so later changes to that list
        // appear in the box without another refresh.
        comboComPort.setItems(application.application.getModel().dfuPojo32Bit.getComList());
    }
    
}
