/*
 * Holds the I2C settings shared between the model and the settings dialog: the selected device,
 * address, bit rate, available device list and a configured flag. The defaults are "None", 0x12
 * and 100000 until the dialog writes validated values. Every accessor is synchronized on the
 * instance.
 */
package I2CSettings.model;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import unified.bootloader.model.UBootModel;

public class I2CSettingsPojo {
    UBootModel model;
    private String deviceSelected = "None";
    private String deviceAddress = "0x12";
    /**
     * The bit rate is kept as decimal text, matching HexValidator output, while the address keeps
     * its 0x hex form.
     */
    private String deviceBitRate = "100000";
    private ObservableList<String> deviceList = FXCollections.observableArrayList();
    private final SimpleBooleanProperty Configured = new SimpleBooleanProperty(false);


    public I2CSettingsPojo(UBootModel model){
        this.model = model;
    }

    public synchronized void setDeviceSelected(String device){
        deviceSelected = device;
    }
    public synchronized String getDeviceSelected(){
        return deviceSelected;
    }

    public synchronized void setDeviceAddress(String address){
        deviceAddress = address;
    }
    public synchronized String getDeviceAddress(){
        return deviceAddress;
    }
    public synchronized void setDeviceBitRate(String bitRate){
        deviceBitRate = bitRate;
    }
    public synchronized String getDeviceBitRate(){
        return deviceBitRate;
    }
    public synchronized UBootModel getModel(){
        return model;
    }
    public synchronized void setConfigured(boolean state){
        Configured.setValue(state);
    }
    /**
     * This returns the property itself, so callers can listen for the change to true that the
     * apply action makes.
     */
    public synchronized SimpleBooleanProperty getConfigured(){
        return Configured;
    }

    /**
     * This replaces the list reference, not its contents. A ComboBox already holding the old list
     * keeps showing it until its items are set again.
     */
    public synchronized void setDeviceList(ObservableList<String> passedList){
        deviceList = passedList;
    }
    public synchronized ObservableList<String> getDeviceList(){
        return deviceList;
    }

}
