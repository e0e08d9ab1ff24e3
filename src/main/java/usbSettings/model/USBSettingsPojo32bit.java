/*
 * Holds USB settings for a 32-bit bootloader model: the chosen device name, a list of device names
 * and a configured flag. Every accessor synchronizes on the instance, but the list and property
 * are handed out as the same objects, not copies.
 */
package usbSettings.model;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import unified.bootloader.model32bit.UBootModel32bit;

public class USBSettingsPojo32bit {

    UBootModel32bit model;

    /**
     * Reads "None" until setUsbDevice is called.
     */
    private String usbDevice = "None";
    private ObservableList<String> usbList = FXCollections.observableArrayList();
    private SimpleBooleanProperty Configured = new SimpleBooleanProperty(false);

    public USBSettingsPojo32bit(UBootModel32bit model) {
        this.model = model;
    }

    public synchronized void setUsbDevice(String device) {
        usbDevice = device;
    }
    
    public synchronized String getUsbDevice() {
        return usbDevice;
    }
    
    public synchronized void setConfigured(boolean state) {
        // Listeners on the property returned by getConfigured see this change.
        Configured.setValue(state);
    }

    public synchronized SimpleBooleanProperty getConfigured() {
        return Configured;
    }

    public synchronized UBootModel32bit getModel() {
        return model;
    }

    public synchronized void setDeviceList(ObservableList<String> passedList) {
        // Keeps the caller's list itself, so the caller's later edits show here.
        usbList = passedList;
    }

    public synchronized ObservableList<String> getDeviceList() {
        return usbList;
    }
}
