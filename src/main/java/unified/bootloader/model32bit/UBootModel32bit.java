package unified.bootloader.model32bit;

import usbSettings.model.USBSettingsPojo32bit;

import portSettings.model.PortSettingsPojo32bit;

import udpSettings.model.UDPSettingsPojo32bit;

import unified.bootloader.model.ADeviceModel;

/**
 * Model of the 32-bit program: the device values and the UART, USB and UDP settings.
 */
public class UBootModel32bit extends ADeviceModel {

    public UBootPojo32bit ubootPojo32Bit = new UBootPojo32bit(this);
    public PortSettingsPojo32bit dfuPojo32Bit = new PortSettingsPojo32bit(this);
    public USBSettingsPojo32bit usbPojo32Bit = new USBSettingsPojo32bit(this);
    public UDPSettingsPojo32bit udpPojo32Bit = new UDPSettingsPojo32bit(this);
}
