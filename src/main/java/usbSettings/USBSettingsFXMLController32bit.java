/*
 * Lets the user pick a USB device for the 32-bit program. initialize puts a scaled refresh icon on
 * its button and fills the combo from the model's usbPojo32Bit device list. Apply writes the
 * chosen device and the configured flag back to that pojo, then closes the dialog's stage through
 * the USBSettings32bit that created this controller.
 */
package usbSettings;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class USBSettingsFXMLController32bit implements Initializable {

    USBSettings32bit application;

    @FXML
    private Label labelUsbDevices;
    @FXML
    private ComboBox<String> comboUsbDevices;
    public String[] availableDevices;
    public String lowerLevelDriver = null;
    @FXML
    private Button buttonApplySettings;
    @FXML
    private Button buttonRefresh;

    private final String stringNone = "None";

    public USBSettingsFXMLController32bit(USBSettings32bit passedApplication) {
        application = passedApplication;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        //image loader
        Image imageRefresh = new Image(this.getClass().getResourceAsStream("refreshIcon.png"));
        ImageView imageButtonRefresh = new ImageView();
        imageButtonRefresh.setImage(imageRefresh);
        // A 20-pixel width with the ratio kept sets the icon's size; its height follows from the
        // image.
        imageButtonRefresh.setFitWidth(20);
        imageButtonRefresh.setPreserveRatio(true);
        imageButtonRefresh.setSmooth(true);
        imageButtonRefresh.setCache(true);
        buttonRefresh.setGraphic(imageButtonRefresh);
        
        refreshDeviceList();
    }

    @FXML
    void actionApplySettings(ActionEvent event) {
        // If nothing is chosen, getValue is null and that null is stored as the device.
        application.application.getModel().usbPojo32Bit.setUsbDevice(comboUsbDevices.getValue());
        // The flag is set after the device, so anything that reacts to it already finds the device
        // stored.
        application.application.getModel().usbPojo32Bit.setConfigured(true);
        //close the window
        application.dialogStage.close();
    }

    @FXML
    void actionRefreshDeviceList() {
        buttonRefresh.setDisable(true);
        refreshDeviceList();
        buttonRefresh.setDisable(false);
    }

    public void refreshDeviceList() {
        // setItems uses the given list itself, not a copy, so later changes to that list show in
        // the combo without another refresh.
        comboUsbDevices.setItems(application.application.getModel().usbPojo32Bit.getDeviceList());
    }

    

}
