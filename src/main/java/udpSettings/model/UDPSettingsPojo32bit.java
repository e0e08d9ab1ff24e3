package udpSettings.model;

import javafx.beans.property.SimpleBooleanProperty;

import unified.bootloader.model32bit.UBootModel32bit;

/**
 * UDP POJO class
 */
public class UDPSettingsPojo32bit 
{
    /**
     * Owning model; this class only keeps the reference and hands it back through getModel.
     */
    UBootModel32bit model;

    /**
     * Store UDP settings entered by user
     */
    private String udpIpAddress = "";
    /**
     * Set MCP2221A UDP IP address
     * @param ipAddress 
     */
    public synchronized void setIpAddress(String ipAddress)
    {
        udpIpAddress = ipAddress;
    }
    /**
     * retrieve MCP2221A UDP IP address
     * @return IP address
     */
    public synchronized String getIpAddress()
    {
        return udpIpAddress;
    }
    /**
     * An empty string means no port has been entered; the settings dialog then falls back to its
     * default values.
     */
    private String udpIpPort = "";
    /**
     * Set MCP2221A UDP port
     * @param port 
     */
    public synchronized void setIpPort(String port)
    {
        udpIpPort = port;
    }
    /**
     * Retrieve MCP2221A UDP port
     * @return port
     */
    public synchronized String getIpPort()
    {
        return udpIpPort;
    }
    
    /**
     * Store the status of udp settings.
     */
    private SimpleBooleanProperty Configured = new SimpleBooleanProperty(false);
    /**
     * Set the UDP configured status
     * @param state
     */
    public synchronized void setConfigured(boolean state)
    {
        Configured.setValue(state);
    }
    /**
     * get the UDP configured status
     * @return Configured
     */
    public synchronized SimpleBooleanProperty getConfigured()
    {
        return Configured;
    }
    /**
     * create udp settings pojo object
     * @param model 
     */
    public UDPSettingsPojo32bit(UBootModel32bit model) {
        this.model = model;
    }
    /**
     * get the model which holds the UDP settings pojo
     * @return model
     */
    public synchronized UBootModel32bit getModel()
    {
        return model;
    }
}
