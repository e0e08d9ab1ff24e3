/*
 * Holds the serial port choices as strings with defaults, a separate boolean parity flag, a list
 * of available port names and a configured flag exposed as a property. Every accessor is
 * synchronized on the instance, so single reads and writes do not interleave across threads. The
 * lock does not extend to later use of the returned list or property.
 */
package portSettings.model;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import unified.bootloader.model32bit.UBootModel32bit;

public class PortSettingsPojo32bit
{
    UBootModel32bit model;

    /**
     * "None" means no port has been chosen yet.
     */
    private String comPorts = "None";
    private String stopBits = "1";
    private String dataBits = "8";
    private String parity = "Disabled";
    private String baudRate = "9600";
    private ObservableList<String> comList = FXCollections.observableArrayList();

    /**
     * Kept apart from the parity string: setParity leaves this unchanged and setBoolParity leaves
     * the string unchanged, so callers must keep the two in step themselves.
     */
    private boolean boolParity = false;

    private final SimpleBooleanProperty Configured = new SimpleBooleanProperty(false);

    public PortSettingsPojo32bit(UBootModel32bit model)
    {
        this.model = model;
    }

    public synchronized void setComPort(String comPort)
    {
        comPorts  = comPort;
    }

    public synchronized String getComPort()
    {
        return comPorts;
    }

    public synchronized void setBaudRate(String baudRate)
    {
        this.baudRate = baudRate;
    }

    public synchronized String getBaudRate()
    {
        return  this.baudRate;
    }

    public synchronized void setDataBits(String dataBits)
    {
        this.dataBits = dataBits;
        // Each change is also printed to standard output.
        System.out.println(dataBits);
    }

    public synchronized String getDataBits()
    {
        return  this.dataBits;
    }

    public synchronized void setStopBits(String stopBits)
    {
        this.stopBits = stopBits;
    }

    public synchronized String getStopBits()
    {
        return  this.stopBits;
    }

    public synchronized void setParity(String parity)
    {
        this.parity = parity;
    }

    public synchronized String getParity()
    {
        return  this.parity;
    }
    public synchronized void setBoolParity(boolean state)
    {
        boolParity = state;
    }

    public synchronized boolean getBoolParity()
    {
        return  boolParity;
    }

    public synchronized void setConfigured(boolean state)
    {
        this.Configured.setValue(state);
    }

    /**
     * Returns the live property rather than its value, so callers can add listeners or bind to it.
     */
    public synchronized SimpleBooleanProperty getConfigured()
    {
        return  Configured;
    }

    public synchronized UBootModel32bit getModel()
    {
        return model;
    }

    public synchronized void setComList(ObservableList<String> passedList)
    {
        // Replaces the list object. Holders of the old list keep seeing the old one until they
        // fetch this one.
        this.comList = passedList;
    }

    public synchronized ObservableList<String> getComList()
    {
        return  comList;
    }
}
