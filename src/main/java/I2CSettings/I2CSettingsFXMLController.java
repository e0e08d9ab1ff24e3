/*
 * Backs the I2C settings form. initialize decorates the refresh button and attaches a validating
 * listener to each of the bit-rate and address fields. It then fills the fields and the device
 * list from the model's i2cPojo and preselects the stored device. While the user types, the
 * listeners color each field and, when the listener's device has updateValueFlag set, write valid
 * values straight into its i2cPojo. The apply action validates both fields again, commits the
 * device, address and bit rate, marks the pojo configured and closes the dialog.
 */
package I2CSettings;

import com.microchip.core.util.HexOnlyValidator;
import com.microchip.core.util.HexValidator;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import toplevel.JavaFXTextFieldChangeListener;

import unified.bootloader.model.UBootModel;

public class I2CSettingsFXMLController implements Initializable {

    /**
     * This is the owning dialog object. Its application field leads to the model, and its
     * dialogStage is closed on apply.
     */
    I2CSettings application;
    @FXML
    private Button buttonRefresh;
    @FXML
    private ComboBox<String> comboDevice;
    @FXML
    private TextField fieldAddress,fieldBitRate;

    private final String stringNone = "None";
    private final HexValidator hexValidator = new HexValidator();
    private final HexOnlyValidator hexOnlyValidator = new HexOnlyValidator();

    Map<TextField,JavaFXTextFieldChangeListener<UBootModel>> changeListener = new HashMap<>();
    public String lowerLevelDriver = null;

    public I2CSettingsFXMLController(I2CSettings application) {
        this.application = application;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // The bit rate accepts decimal or 0x hex of up to 22 bits, so at most 4194303. The default
        // 100000 needs 17 bits and passes. HexValidator returns decimal text, so an entry of
        // 0x186A0 becomes 100000.
        hexValidator.setValidCount(22);

        // The address must be 0x hex of at most 8 bits. 0x12 stays 0x12 and 0x7f becomes 0x7F,
        // while 0x100 (9 bits) and plain decimal are rejected. A minimum of 0 rejects nothing.
        hexOnlyValidator.setMaxBitCount(8);
        hexOnlyValidator.setMinBitCount(0);

        // getResource resolves relative to this class's package, so the icon must sit beside the
        // controller.
        Image imageRefresh = new Image(this.getClass().getResource("refreshIcon.png").toExternalForm());
        ImageView imageButtonRefresh = new ImageView();
        imageButtonRefresh.setImage(imageRefresh);
        imageButtonRefresh.setFitWidth(20);
        imageButtonRefresh.setPreserveRatio(true);
        imageButtonRefresh.setSmooth(true);
        imageButtonRefresh.setCache(true);

        buttonRefresh.setGraphic(imageButtonRefresh);

        // This listener runs on every text change. Partial input such as "0x" matches neither
        // pattern, so it only turns the field red and never overwrites the stored rate.
        JavaFXTextFieldChangeListener listener = new JavaFXTextFieldChangeListener<UBootModel>(fieldBitRate,application.application.device) {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    String validatedValue = hexValidator.validate(newValue);
                    if (validatedValue != null) {
                        animation.stop();
                        textField.setStyle("-fx-text-inner-color: blue; -fx-border-color: blue; -fx-opacity: 1.0");
                        // The model write is gated on updateValueFlag. With the flag clear, the
                        // field only shows validity and the value waits for the apply action.
                        if(device.updateValueFlag)
                            device.i2cPojo.setDeviceBitRate(validatedValue);
                    } else {
                        textField.setStyle("-fx-text-inner-color: red; -fx-border-color: red; -fx-background-color: lightpink");
                        animation.playFromStart();
                    }
                }
            }
        };
        listener.setValidator(hexValidator);
        changeListener.put(fieldBitRate,listener);
        fieldBitRate.textProperty().addListener(listener);
        // The listener is attached before setText, so the stored value is validated and colored as
        // it loads. An empty stored value leaves the field's FXML text as it is.
        if(!application.application.getModel().i2cPojo.getDeviceBitRate().equals("")){
            fieldBitRate.setText(application.application.getModel().i2cPojo.getDeviceBitRate());
        }
        // The address uses the same pattern with hexOnlyValidator and setDeviceAddress, reusing
        // the listener variable.
        listener = new JavaFXTextFieldChangeListener<UBootModel>(fieldAddress,application.application.device) {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    String validatedValue = hexOnlyValidator.validate(newValue);
                    if (validatedValue != null) {
                        animation.stop();
                        textField.setStyle("-fx-text-inner-color: blue; -fx-border-color: blue; -fx-opacity: 1.0");
                        if(device.updateValueFlag)
                            device.i2cPojo.setDeviceAddress(validatedValue);
                    } else {
                        textField.setStyle("-fx-text-inner-color: red; -fx-border-color: red; -fx-background-color: lightpink");
                        animation.playFromStart();
                    }
                }
            }
        };
        listener.setValidator(hexOnlyValidator);
        changeListener.put(fieldAddress,listener);
        fieldAddress.textProperty().addListener(listener);

        if(!application.application.getModel().i2cPojo.getDeviceAddress().equals("")){
            fieldAddress.setText(application.application.getModel().i2cPojo.getDeviceAddress());
        }
        // The stored device ("None" until one is chosen) is preselected.
        refreshCOMList();
        comboDevice.getSelectionModel().select(application.application.getModel().i2cPojo.getDeviceSelected());
    }

    @FXML
    void actionApplySettings(ActionEvent event) {
        // Stores the validated forms; while either field is invalid (red) the dialog stays open.
        String address = hexOnlyValidator.validate(fieldAddress.getText());
        // Both values are stored in their validated form. For example, the address "0x7f" is
        // stored as "0x7F", and the bit rate "0x186a0" is stored as "100000".
        String bitRate = hexValidator.validate(fieldBitRate.getText());
        if(address == null || bitRate == null){
            return;
        }
        application.application.getModel().i2cPojo.setDeviceSelected(comboDevice.getValue());
        application.application.getModel().i2cPojo.setDeviceAddress(address);
        application.application.getModel().i2cPojo.setDeviceBitRate(bitRate);
        // Configured is set only after all three values are written, so listeners on that property
        // see the new settings.
        application.application.getModel().i2cPojo.setConfigured(true);
        application.dialogStage.close();
    }

    @FXML
    void actionRefreshComList() {
        buttonRefresh.setDisable(true);
        refreshCOMList();
        buttonRefresh.setDisable(false);
    }

    /**
     * setItems makes the combo show the pojo's current list object, so later edits to that list
     * appear at once. A list swapped in through setDeviceList is only shown after this runs again,
     * which is what the refresh button does.
     */
    public void refreshCOMList(){
        comboDevice.setItems(application.application.getModel().i2cPojo.getDeviceList());
    }
}
