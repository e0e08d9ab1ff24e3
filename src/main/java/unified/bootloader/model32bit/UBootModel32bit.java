package unified.bootloader.model32bit;

import elroTra.model.ElroTraPojo32bit;

import portSettings.model.PortSettingsPojo32bit;

import talvaRa.model.TalvaRaPojo32bit;

import unified.bootloader.model.ADeviceModel;

/**
 * Model of the 32-bit program: the device values and the UART, USB and UDP settings.
 */
public class UBootModel32bit extends ADeviceModel {

    public UBootPojo32bit ubootPojo32Bit = new UBootPojo32bit(this);
    public PortSettingsPojo32bit dfuPojo32Bit = new PortSettingsPojo32bit(this);
    public ElroTraPojo32bit usbPojo32Bit = new ElroTraPojo32bit(this);
    public TalvaRaPojo32bit udpPojo32Bit = new TalvaRaPojo32bit(this);
}
