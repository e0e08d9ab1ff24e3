package unified.bootloader.model;

import java.io.InputStream;
import java.io.OutputStream;

import observers.ALoraObserver;

/**
 * A device being bootloaded: its streams, name, version text, console text and progress.
 */
public interface IDeviceModel {

    InputStream getInputStream();

    OutputStream getOutputStream();

    String getDeviceName();

    void setConsoleText(String text);

    String getConsoleText();

    void setVersion(String version);

    String getVersion();

    void setProgress(String progress);

    void addPropertyChangeListener(ALoraObserver observer);

    void addConsolePropertyChangeListener(ALoraObserver observer);
}
