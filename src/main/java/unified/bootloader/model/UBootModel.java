package unified.bootloader.model;

import I2CSettings.model.I2CSettingsPojo;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import portSettings.model.PortSettingsPojo;

/**
 * Model of the 8-bit program: the device values, the UART and I2C settings, and the I2C library
 * that the controller connected for an I2C bootload.
 */
public class UBootModel extends ADeviceModel {

    public UBootPojo ubootPojo = new UBootPojo(this);
    public PortSettingsPojo dfuPojo = new PortSettingsPojo(this);
    public I2CSettingsPojo i2cPojo = new I2CSettingsPojo(this);
    private I2CSoftwareLibraryCommunicationsInterface i2cCommunicationInterface;

    public synchronized void setI2CCommunicationInterface(I2CSoftwareLibraryCommunicationsInterface i2cInterface) {
        this.i2cCommunicationInterface = i2cInterface;
    }

    public synchronized I2CSoftwareLibraryCommunicationsInterface getI2CCommunicationInterface() {
        return i2cCommunicationInterface;
    }
}
