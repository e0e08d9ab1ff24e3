/*
 * Keeps the device values and choices as plain strings behind synchronized accessors. The 8-bit
 * window's controller fills its combos and hex fields from the getters and writes validated edits
 * back through the setters. The 32-bit subclass replaces all eight memory defaults in one call to
 * setMemoryValues. setProtocolChanged reaches the owning model's property listeners, and the two
 * boolean properties carry menu clicks to the controller's listeners.
 */
package unified.bootloader.model;

import javafx.beans.property.SimpleBooleanProperty;

/**
 * Device values that the bootload commands read, kept as "0x" hex text, with the hex file name,
 * the chosen protocol and the two flags that the menu bar sets. Accessors are synchronized, as in
 * the other pojos.
 */
public class UBootPojo {

    /**
     * Used only by setProtocolChanged, to fire "Property" on the model that owns this pojo.
     */
    ADeviceModel model;
    /**
     * "PIC18" is one of the two entries of the architecture combo, so the combo starts with it
     * selected.
     */
    private String deviceArchitecture = "PIC18";
    /**
     * These eight hex values are written into the window's fields at startup, where the hex
     * validator checks them before any edit is stored back.
     */
    private String programMemorySize = "0x8000";
    private String bootloaderOffset = "0x800";
    private String byteAlignedEraseRowSize = "0x40";
    private String writeBlockSize = "0x20";
    private String byteAlignedeepromSize = "0x100";
    private String byteAlignedeepromMemoryOffset = "0xF00000";
    private String byteAlignedConfigMemoryOffset = "0x300000";
    private String byteAlignedConfigSize = "0xE";
    /**
     * Kept as the combo's own text, "Enabled" or "Disabled", so the stored value can be selected
     * directly.
     */
    private String programEEData = "Disabled";
    private String programConfigurationWords = "Disabled";
    /**
     * Stays null until a file is picked from File > Open; programming then stops with an error
     * alert.
     */
    private String fileName = null;
    /**
     * Callers test this with contains("UART") or contains("I2C"), so any other text leads to
     * neither transport.
     */
    private String protocolType = "UART";
    /**
     * Final, so listeners that the controller adds at startup stay attached to the same property.
     */
    private final SimpleBooleanProperty consoleState = new SimpleBooleanProperty(false);
    private final SimpleBooleanProperty configurationChangedState = new SimpleBooleanProperty(false);

    public UBootPojo(ADeviceModel model) {
        this.model = model;
    }

    /**
     * Sets every memory value at once, in the order the bootload commands read them.
     */
    protected final synchronized void setMemoryValues(String programMemorySize, String bootloaderOffset, String eraseRowSize,
            String eepromSize, String configOffset, String configSize, String eepromOffset, String writeBlockSize) {
        // The parameters do not follow the field order: the EEPROM offset comes seventh, after the
        // config size. For example, the 32-bit defaults set "0xF00000" as the EEPROM offset and
        // "0x40" as the write block size.
        this.programMemorySize = programMemorySize;
        this.bootloaderOffset = bootloaderOffset;
        this.byteAlignedEraseRowSize = eraseRowSize;
        this.byteAlignedeepromSize = eepromSize;
        this.byteAlignedConfigMemoryOffset = configOffset;
        this.byteAlignedConfigSize = configSize;
        this.byteAlignedeepromMemoryOffset = eepromOffset;
        this.writeBlockSize = writeBlockSize;
    }

    public synchronized String getDeviceArchitecture() {
        return deviceArchitecture;
    }

    public synchronized void setDeviceArchitecture(String deviceArchitecture) {
        this.deviceArchitecture = deviceArchitecture;
    }

    public synchronized String getProgramMemorySize() {
        return programMemorySize;
    }

    public synchronized void setProgramMemorySize(String programMemorySize) {
        this.programMemorySize = programMemorySize;
    }

    public synchronized String getBootloaderOffset() {
        return bootloaderOffset;
    }

    public synchronized void setBootloaderOffset(String bootloaderOffset) {
        this.bootloaderOffset = bootloaderOffset;
    }

    public synchronized String getByteAlignedEraseRowSize() {
        return byteAlignedEraseRowSize;
    }

    public synchronized void setByteAlignedEraseRowSize(String byteAlignedEraseRowSize) {
        this.byteAlignedEraseRowSize = byteAlignedEraseRowSize;
    }

    public synchronized String getWriteBlockSize() {
        return writeBlockSize;
    }

    public synchronized void setWriteBlockSize(String writeBlockSize) {
        this.writeBlockSize = writeBlockSize;
    }

    public synchronized String getSetbyteAlignedeepromSize() {
        return byteAlignedeepromSize;
    }

    public synchronized void setSetbyteAlignedeepromSize(String byteAlignedeepromSize) {
        this.byteAlignedeepromSize = byteAlignedeepromSize;
    }

    public synchronized String getByteAlignedeepromMemoryOffset() {
        return byteAlignedeepromMemoryOffset;
    }

    public synchronized void setByteAlignedeepromMemoryOffset(String byteAlignedeepromMemoryOffset) {
        this.byteAlignedeepromMemoryOffset = byteAlignedeepromMemoryOffset;
    }

    public synchronized String getByteAlignedConfigMemoryOffset() {
        return byteAlignedConfigMemoryOffset;
    }

    public synchronized void setByteAlignedConfigMemoryOffset(String byteAlignedConfigMemoryOffset) {
        this.byteAlignedConfigMemoryOffset = byteAlignedConfigMemoryOffset;
    }

    public synchronized String getSetbyteAlignedConfigSize() {
        return byteAlignedConfigSize;
    }

    public synchronized void setSetbyteAlignedConfigSize(String byteAlignedConfigSize) {
        this.byteAlignedConfigSize = byteAlignedConfigSize;
    }

    public synchronized String getProgramEEData() {
        return programEEData;
    }

    public synchronized void setProgramEEData(String programEEData) {
        this.programEEData = programEEData;
    }

    public synchronized String getProgramConfigurationWords() {
        return programConfigurationWords;
    }

    public synchronized void setProgramConfigurationWords(String programConfigurationWords) {
        this.programConfigurationWords = programConfigurationWords;
    }

    public synchronized String getFileName() {
        return fileName;
    }

    public synchronized void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public synchronized String getProtocolType() {
        return protocolType;
    }

    public synchronized void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    /**
     * A change tells the model's property listeners "Property", so the status label shows the
     * chosen protocol.
     */
    public void setProtocolChanged(boolean changed) {
        // false does nothing, and true fires even when the protocol text did not actually change.
        if (changed) {
            model.firePropertyChange("Property");
        }
    }

    /**
     * Set to true by View > Console; the controller's listener shows the console.
     */
    public synchronized SimpleBooleanProperty getConsoleState() {
        return consoleState;
    }

    /**
     * Listeners run during setValue, while this pojo's lock is held. The console listener's reset
     * to false re-enters this method on the same thread, which works because Java locks are
     * reentrant.
     */
    public synchronized void setConsoleState(boolean state) {
        consoleState.setValue(state);
    }

    /**
     * Set to true by the settings menu item; the controller's listener opens the settings dialog.
     */
    public synchronized SimpleBooleanProperty getConfigurationChangedState() {
        return configurationChangedState;
    }

    /**
     * Setting true while the flag is already true fires no listener, so the controller resets it
     * to false after opening the dialog.
     */
    public synchronized void setConfigurationChangedState(boolean state) {
        configurationChangedState.setValue(state);
    }
}
