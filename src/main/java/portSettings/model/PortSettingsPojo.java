/*
 * Holds the serial port choices as strings with defaults, a list of available port names and a
 * configured flag exposed as a property. Every accessor is synchronized on the instance, so single
 * reads and writes from different threads do not interleave. The lock does not cover later changes
 * made through the returned list or property.
 */
package portSettings.model;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import unified.bootloader.model.UBootModel;

public class PortSettingsPojo
{
    UBootModel model;
    /**
     * "None" means no port has been chosen yet.
     */
    private String comPorts = "None";
    private String stopBits = "1";
    private String dataBits = "8";
    private String parity = "Disabled";
    private String baudRate = "9600";
    private ObservableList<String> comList = FXCollections.observableArrayList();
    private final SimpleBooleanProperty Configured = new SimpleBooleanProperty(false);

    public PortSettingsPojo(UBootModel model)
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

    public synchronized void setDataBits(String dataBits)
    {
        this.dataBits = dataBits;
        // Each change is also printed to standard output.
        System.out.println(dataBits);
    }

    public synchronized void setStopBits(String stopBits)
    {
        this.stopBits = stopBits;
    }

    public synchronized void setParity(String parity)
    {
        this.parity = parity;
    }

    public synchronized UBootModel getModel()
    {
        return model;
    }

    public synchronized String getStopBits()
    {
        return  this.stopBits;
    }

    public synchronized String getDataBits()
    {
        return  this.dataBits;
    }

    public synchronized String getParity()
    {
        return  this.parity;
    }

    public synchronized String getBaudRate()
    {
        return  this.baudRate;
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

    public synchronized void setComList(ObservableList<String> passedList)
    {
        // Replaces the list object. Anything already holding the old list, such as the dialog's
        // combo box, keeps showing the old one until it fetches this one.
        this.comList = passedList;
    }

    public synchronized ObservableList<String> getComList()
    {
        return  comList;
    }
}
