package i2cBootloaderModel;

import java.util.ArrayList;
import java.util.List;

import observers.ABootloaderObserver;

/**
 * What the bootloader commands report while they run: the version reply goes to the property
 * listeners as "Version", progress text to the console listeners as "Console".
 */
public class BootloaderModel {

    private final List<ABootloaderObserver> propertyListeners = new ArrayList<>();
    private final List<ABootloaderObserver> consoleListeners = new ArrayList<>();
    private String version;
    private String consoleText;

    public void addPropertyChangeListener(ABootloaderObserver observer) {
        propertyListeners.add(observer);
    }

    public void addConsolePropertyChangeListener(ABootloaderObserver observer) {
        consoleListeners.add(observer);
    }

    public void setVersion(String version) {
        this.version = version;
        for (ABootloaderObserver observer : propertyListeners) {
            observer.handleEvent(this, "Version", version);
        }
    }

    public String getVersion() {
        return version;
    }

    public void setConsoleText(String consoleText) {
        this.consoleText = consoleText;
        for (ABootloaderObserver observer : consoleListeners) {
            observer.handleEvent(this, "Console", consoleText);
        }
    }

    public String getConsoleText() {
        return consoleText;
    }
}
