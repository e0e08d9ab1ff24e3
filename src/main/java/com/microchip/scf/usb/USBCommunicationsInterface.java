package com.microchip.scf.usb;

import com.microchip.scf.CommunicationsInterface;

import javafx.collections.ListChangeListener;
import javafx.event.Event;

/**
 * Device list observers use JavaFX ListChangeListener, so JavaFX must be on the classpath.
 * Instances come from CommunicationsFactory.getUSBService with the "HID" class.
 */
public interface USBCommunicationsInterface extends CommunicationsInterface
{
    /**
     * 
     * @return The current PID
     */
    int getPid();
    
    /**
     * 
     * @return The current VID
     */
    int getVid();
    
    /**
     * Add a device list observer
     * @param devicePlugged 
     */
    void addDeviceListObserver(ListChangeListener<? super Event> devicePlugged);
    
    /**
     * Removes an existing device list observer
     * @param devicePlugged 
     */
    void removeDeviceListObserver(ListChangeListener<? super Event> devicePlugged);
}
