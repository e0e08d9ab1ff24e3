package unified.bootloader.model;

import com.microchip.scf.CommunicationsInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import observers.ALoraObserver;

/**
 * What the 8-bit and 32-bit device models share: the connected driver whose streams the
 * bootload commands use, the device name, the version and console text, and two listener lists.
 * setConsoleText fires "Console" and setProgress fires "Progress" to the console listeners;
 * firePropertyChange tells the property listeners.
 */
public abstract class ADeviceModel implements IDeviceModel {

    private final List<ALoraObserver> propertyListeners = new CopyOnWriteArrayList<>();
    private final List<ALoraObserver> consoleListeners = new CopyOnWriteArrayList<>();
    private CommunicationsInterface communicationsInterface;
    private String deviceName;
    private String version;
    private String consoleText = "";

    /**
     * While set, the validated text-field listeners store their values into the pojos.
     */
    public boolean updateValueFlag = true;

    public synchronized void setCommunicationInterface(CommunicationsInterface communicationsInterface) {
        this.communicationsInterface = communicationsInterface;
    }

    /**
     * A driver that is not connected ends the bootload with an UncheckedIOException.
     */
    @Override
    public synchronized InputStream getInputStream() {
        try {
            return communicationsInterface.getInputStream();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public synchronized OutputStream getOutputStream() {
        try {
            return communicationsInterface.getOutputStream();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public synchronized void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public synchronized String getDeviceName() {
        return deviceName;
    }

    @Override
    public void setConsoleText(String text) {
        synchronized (this) {
            consoleText = text;
        }
        fire(consoleListeners, "Console");
    }

    @Override
    public synchronized String getConsoleText() {
        return consoleText;
    }

    @Override
    public synchronized void setVersion(String version) {
        this.version = version;
    }

    @Override
    public synchronized String getVersion() {
        return version;
    }

    @Override
    public void setProgress(String progress) {
        fire(consoleListeners, "Progress");
    }

    @Override
    public void addPropertyChangeListener(ALoraObserver observer) {
        propertyListeners.add(observer);
    }

    @Override
    public void addConsolePropertyChangeListener(ALoraObserver observer) {
        consoleListeners.add(observer);
    }

    public void firePropertyChange(String whatChanged) {
        fire(propertyListeners, whatChanged);
    }

    private void fire(List<ALoraObserver> listeners, String whatChanged) {
        for (ALoraObserver observer : listeners) {
            observer.handleEvent(this, whatChanged);
        }
    }
}
