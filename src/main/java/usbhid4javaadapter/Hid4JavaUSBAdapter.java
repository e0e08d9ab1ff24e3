/*
 * Adapts a hid4java HID device to the stream-based USB communications interface. Devices are named
 * by product ID in uppercase hex padded to two digits, and the same format is used to list
 * devices, to select one by name and to label attach events. The usual order is
 * getAttachedDevices, which also starts attach/detach reporting, then setDeviceName, then connect,
 * which finds and opens the matching device and creates the two stream wrappers. After that,
 * whole-array reads and writes on the streams go straight to the device as HID reports.
 */
package usbhid4javaadapter;

import com.microchip.scf.usb.USBCommunicationsInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventType;

import org.hid4java.HidDevice;
import org.hid4java.HidManager;
import org.hid4java.HidServices;
import org.hid4java.HidServicesListener;
import org.hid4java.event.HidServicesEvent;

public class Hid4JavaUSBAdapter implements USBCommunicationsInterface {

    InputStream inputPipe;
    OutputStream outputPipe;
    int toolIndex = -1;
    /**
     * Product ID in the hex form used throughout, e.g. product ID 5 is "05", 0x3C is "3C" and
     * 0x1234 is "1234".
     */
    String deviceName;
    HidDevice hidDevice = null;
    boolean isDeviceConnected = false;
    int timeOutMS;
    
    /**
     * Static, so it holds the list from the most recent getAttachedDevices call on any instance.
     */
    protected static String[] protNames = null;
    /**
     * Shared by all adapter instances; listeners added through addDeviceListObserver see every
     * event any instance records.
     */
    protected static ObservableList<Event> deviceListObserver = FXCollections.observableArrayList();
    
    /**
     * Each event has the hex product ID as its source and an event type named by a counter plus
     * the kind, e.g. the first attach is "0 Attach" and a following detach "1 Detach".
     */
    HidServicesListener listenAttach = new HidServicesListener()
    {           
        int eventID = 0;
        @Override
        public void hidDeviceAttached(HidServicesEvent hse) {
            deviceListObserver.add(new Event(String.format("%02X", hse.getHidDevice().getProductId()), null, new EventType(eventID++ + " Attach")));
        }

        @Override
        public void hidDeviceDetached(HidServicesEvent hse) {
            deviceListObserver.add(new Event(String.format("%02X", hse.getHidDevice().getProductId()), null, new EventType(eventID++ + " Detach")));
        }

        @Override
        public void hidFailure(HidServicesEvent hse) {
            Event event = new Event(String.format("%02X", hse.getHidDevice().getProductId()), null, new EventType(eventID + " Failure"));
            deviceListObserver.add(event);
            System.err.println(hse.toString());
        }
    };

    @Override
    public String[] getAttachedDevices() throws IOException {
        // Attach and detach events only start reaching the shared list once this registration has
        // happened.
        HidManager.getHidServices().addHidServicesListener(listenAttach);
        List<String> deviceList = new ArrayList<>();
        HidServices hidServices = HidManager.getHidServices();
        for (HidDevice device : hidServices.getAttachedHidDevices()) {
            deviceList.add(String.format("%02X", device.getProductId()));
        }
        String[] deviceListArray = new String[deviceList.size()];
        for (int i = 0; i < deviceListArray.length; i++) {
            deviceListArray[i] = deviceList.get(i);
        }
        protNames = deviceListArray;
        return deviceListArray;
    }

    private void getDeviceIndexFromToolMap() {
        hidDevice = null;
        for (HidDevice dev : HidManager.getHidServices().getAttachedHidDevices()) {
            // Matching is by the whole name, so "3C" does not match "13C". The last match in
            // iteration order wins. With no match, hidDevice is null. deviceName must be set
            // before this runs.
            if (String.format("%02X", dev.getProductId()).equals(deviceName)){
                hidDevice = dev;
            }
        }
    }

    @Override
    public boolean connect() throws IOException {
        // The lookup runs on every connect, so it reflects the devices attached at that moment.
        getDeviceIndexFromToolMap();
        if (hidDevice == null) {
            // A missing device is reported as an unchecked exception rather than an IOException.
            throw new RuntimeException("__rawConnect : Port not enumerated");
        }
        // The stream wrappers are only created when the open succeeds; a failed open only clears
        // the connected flag.
        boolean success = hidDevice.open();
        if (success) {
            isDeviceConnected = true;
            inputPipe = new USBInputStream();
            outputPipe = new USBOutputStream();
        } else {
            isDeviceConnected = false;
        }
        return success;

    }

    @Override
    public boolean disconnect() throws IOException {
        // Closes the streams directly, so it depends on an earlier successful connect having
        // created them.
        inputPipe.close();
        outputPipe.close();
        boolean tRes = true;
        if (hidDevice != null) {
            hidDevice.close();
        }
        isDeviceConnected = false;
        return tRes;
    }
    
    @Override
    public InputStream getInputStream() throws IOException {
        // The streams stay set after disconnect, since disconnect closes them without clearing
        // them.
        if (inputPipe != null) {
            return inputPipe;
        } else {
            throw new IOException("Device not opened. Please initialize the device.");
        }
    }
    
    @Override
    public OutputStream getOutputStream() throws IOException {
        if (outputPipe != null) {
            return outputPipe;
        } else {
            throw new IOException("Device not opened. Please initialize the device.");
        }
    }
    
    /**
     * Relies on connect having found a device; hidDevice is null before that.
     */
    public int getPid() {
        return hidDevice.getProductId();
    }

    public int getVid() {
        return hidDevice.getVendorId();
    }
    
    @Override
    public void setDeviceName(String name) {
        deviceName = name;
    }
    
    @Override
    public String getDeviceName() {
        return deviceName;
    }
    
    @Override
    public void setTimeOut(int timeOutinSeconds) {
        // Stored unchanged and passed as the timeout to hidDevice.read.
        timeOutMS = timeOutinSeconds;
    }

    @Override
    public boolean isOpen() {
        return isDeviceConnected;
    }

    public void addDeviceListObserver(ListChangeListener<? super Event> event) {
        deviceListObserver.addListener(event);
    }


    public void removeDeviceListObserver(ListChangeListener<? super Event> event) {
        deviceListObserver.removeListener(event);
    }



    private class USBInputStream extends InputStream {

        @Override
        public int read() throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        /**
         * The only working read: it fills b with one HID report and returns the byte count
         * hid4java reports, waiting up to timeOutMS.
         */
        @Override
        public int read(byte[] b) throws IOException {

            if (b == null) {
                throw new NullPointerException();
            }

            int dataReceived = hidDevice.read(b, timeOutMS);

            System.out.println("Bytes received for transaction" + dataReceived);
            return dataReceived;

        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public long skip(long n) throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void close() throws IOException {
        }
    }

    private class USBOutputStream extends OutputStream {

        @Override
        public void write(int b) throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        /**
         * The only working write: it sends the first 64 bytes of b as one report, so b must hold
         * at least 64 bytes.
         */
        @Override
        public void write(byte[] b) throws IOException {

            int success;

            if (System.getProperty("os.name").contains("Windows")) {
                // Windows expects a leading report ID byte before the 64-byte report
                byte[] windowsGrossFix = new byte[65];
                windowsGrossFix[0] = 0x00;
                System.arraycopy(b, 0, windowsGrossFix, 1, 64);
                // Byte 0 of b lands at index 1, and the packet length of 65 counts the added
                // leading zero.
                success = hidDevice.write(windowsGrossFix, 65, (byte) 0x00);
            } else {
                success = hidDevice.write(b, 64, (byte) 0x00);
            }
            // Zero bytes written is treated as a failure as well as a negative result; the thrown
            // exception carries the device name as its message.
            if (success <= 0) {
                System.out.println("Error Message reportted by hid4java: " + hidDevice.getLastErrorMessage());
                throw new IOException(deviceName);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void close() throws IOException {
        }
    }
}
