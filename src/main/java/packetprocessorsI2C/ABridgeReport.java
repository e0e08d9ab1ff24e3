package packetprocessorsI2C;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shared exchange of the USB-to-I2C bridge's 64-byte HID reports. Each failure is a
 * GenericException whose exceptionType is one of the texts MCPUSBI2CBridgeAdapter matches.
 */
abstract class ABridgeReport
{
    static final String USB_DISCONN           = "USB Packet Not Verified. Device Disconnected";
    static final String USB_BYTES_NOMATCH     = "USB Packet Not Verified. Number of Read Bytes do not match with the expected value";
    static final String I2C_DEVICE_TIMEOUT    = "I2C Packet Error. Device Timed-out";
    static final String I2C_DEVICE_BUSY       = "I2C Packet Error. Device Busy ";
    static final String I2C_GET_DATA_FAILURE  = "I2C Packet Error. Please disregard the data ";
    static final String COMM_CLASS_NOT_INIT   = "Communication Class Not Initialized. Transaction cannot be completed";

    static final int REPORT_SIZE = 64;

    CommunicationsInterface communicationClass;

    ABridgeReport(CommunicationsInterface communicationClass)
    {
        this.communicationClass = communicationClass;
    }

    /**
     * Sends one report and reads one reply, which must be 64 bytes and echo the command code.
     * A timeout above zero is first given to the interface.
     */
    byte[] exchange(byte[] report, int timeout) throws GenericException
    {
        if (communicationClass == null)
            throw new GenericException(COMM_CLASS_NOT_INIT);
        if (timeout > 0)
            communicationClass.setTimeOut(timeout);
        byte[] reply = new byte[REPORT_SIZE];
        int count;
        try
        {
            OutputStream out = communicationClass.getOutputStream();
            InputStream in = communicationClass.getInputStream();
            if (out == null || in == null)
                throw new IOException("No stream");
            out.write(report);
            count = in.read(reply);
        }
        catch (IOException ex)
        {
            throw new GenericException(USB_DISCONN);
        }
        if (count != REPORT_SIZE || reply[0] != report[0])
            throw new GenericException(USB_BYTES_NOMATCH);
        return reply;
    }

    /**
     * Write (data not null) or read request: length little-endian, then the 8-bit bus address.
     */
    byte[] transfer(int command, int address, int length, byte[] data, int timeout) throws GenericException
    {
        byte[] report = new byte[REPORT_SIZE];
        report[0] = (byte) command;
        report[1] = (byte) length;
        report[2] = (byte) (length >> 8);
        report[3] = (byte) (data == null ? (address << 1) | 1 : address << 1);
        if (data != null)
            System.arraycopy(data, 0, report, 4, data.length);
        byte[] reply = exchange(report, timeout);
        if (reply[1] != 0)
            throw new GenericException(I2C_DEVICE_BUSY);
        return reply;
    }

    /**
     * Status / set parameters report (0x10).
     */
    byte[] status(int cancel, int setSpeed, int divider, int timeout) throws GenericException
    {
        byte[] report = new byte[REPORT_SIZE];
        report[0] = 0x10;
        report[2] = (byte) cancel;
        report[3] = (byte) setSpeed;
        report[4] = (byte) divider;
        return exchange(report, timeout);
    }
}
