package observers;

import i2cBootloaderModel.BootloaderModel;

/**
 * Observer of the bootloader model. changed carries the new text, such as the version reply.
 */
public abstract class ABootloaderObserver {

    public abstract void handleEvent(BootloaderModel value, String whatChanged, String changed);
}
