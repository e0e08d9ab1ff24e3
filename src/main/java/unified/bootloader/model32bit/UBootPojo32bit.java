package unified.bootloader.model32bit;

import unified.bootloader.model.UBootPojo;

/**
 * The 32-bit device values. The window has no fields for them, so they keep the defaults that
 * BootloadUSBDFUFED32bit passes first.
 */
public class UBootPojo32bit extends UBootPojo {

    public UBootPojo32bit(UBootModel32bit model) {
        super(model);
        setMemoryValues("0x10000", "0x300", "0x40", "0x100", "0x300000", "0xE", "0xF00000", "0x40");
    }
}
