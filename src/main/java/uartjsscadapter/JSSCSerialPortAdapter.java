/*
 * Setters only store fields. connect() builds a fresh jssc port from them, and both streams look
 * up the open port through openedPort() on every call, so they work only between connect and
 * disconnect. The two stream objects are created once and outlive reconnects because they hold no
 * port of their own.
 */
package uartjsscadapter;

import com.microchip.scf.uart.UARTCommunicationsInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;
import jssc.SerialPortTimeoutException;

/**
 * UART communications interface over jssc. The settings are applied on the next connect. Reads
 * fill the whole buffer or fail with an IOException once the timeout passes.
 */
public class JSSCSerialPortAdapter implements UARTCommunicationsInterface
{
    public int baudRate = 9600;
    public int dataBits = 8;
    /**
     * 1, 2, or 3 for 1.5 stop bits.
     */
    public int stopBits = 1;
    boolean parity = false;
    String deviceName;
    /**
     * Read timeout in milliseconds for every stream read. It is read at call time, so setTimeOut
     * takes effect without reconnecting.
     */
    int timeOut = 1000;
    SerialPort serialPort;

    InputStream inputPipe = new SerialInputStream();
    OutputStream outputPipe = new SerialOutputStream();

    @Override
    public boolean connect() throws IOException
    {
        SerialPort port = new SerialPort(deviceName);
        // Stop bits 2 and 3 map to jssc's two and one-and-a-half; any other value, including 0,
        // falls back to one stop bit.
        int jsscStopBits = stopBits == 2 ? SerialPort.STOPBITS_2 : stopBits == 3 ? SerialPort.STOPBITS_1_5 : SerialPort.STOPBITS_1;
        try
        {
            port.openPort();
            // Parity true selects even parity; odd parity cannot be requested.
            port.setParams(baudRate, dataBits, jsscStopBits, parity ? SerialPort.PARITY_EVEN : SerialPort.PARITY_NONE);
        }
        catch (SerialPortException ex)
        {
            // A port that opened but rejected its parameters is closed again. A failure of that
            // close is swallowed so the setParams error is the one reported.
            try
            {
                if (port.isOpened())
                    port.closePort();
            }
            catch (SerialPortException ignored)
            {
            }
            throw new IOException(ex.getMessage());
        }
        // The field is set only after open and setParams both succeed, so after a failed first
        // connect isOpen() stays false.
        serialPort = port;
        return true;
    }

    @Override
    public boolean disconnect() throws IOException
    {
        try
        {
            // With no open port this does nothing and still returns true; the reference is kept,
            // and isOpen() turns false through isOpened().
            if (isOpen())
                serialPort.closePort();
        }
        catch (SerialPortException ex)
        {
            throw new IOException(ex.getMessage());
        }
        return true;
    }

    @Override
    public boolean isOpen()
    {
        return serialPort != null && serialPort.isOpened();
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
        return inputPipe;
    }

    @Override
    public OutputStream getOutputStream() throws IOException
    {
        return outputPipe;
    }

    @Override
    public String[] getAttachedDevices() throws IOException
    {
        return SerialPortList.getPortNames();
    }

    @Override
    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    @Override
    public String getDeviceName()
    {
        return deviceName;
    }

    @Override
    public void setTimeOut(int timeOut)
    {
        this.timeOut = timeOut;
    }

    @Override
    public void setBaudRate(int baudRate)
    {
        this.baudRate = baudRate;
    }

    @Override
    public void setParity(boolean parity)
    {
        this.parity = parity;
    }

    @Override
    public void setStopBits(int stopBits)
    {
        this.stopBits = stopBits;
    }

    /**
     * Sets the data bits.
     */
    @Override
    public void setStartBits(int startBits)
    {
        dataBits = startBits;
    }

    @Override
    public int getBaudRate()
    {
        return baudRate;
    }

    @Override
    public boolean getParity()
    {
        return parity;
    }

    @Override
    public int getStopBits()
    {
        return stopBits;
    }

    /**
     * @return the data bits
     */
    @Override
    public int getStartBits()
    {
        return dataBits;
    }

    /**
     * Both streams go through here, so any read or write before connect or after disconnect raises
     * an IOException naming the device.
     */
    SerialPort openedPort() throws IOException
    {
        if (!isOpen())
            throw new IOException("Port not opened: " + deviceName);
        return serialPort;
    }

    private class SerialInputStream extends InputStream
    {
        @Override
        public int read() throws IOException
        {
            // Never returns -1: the buffer read either fills the byte or throws, so end of stream
            // is never signalled.
            byte[] b = new byte[1];
            read(b, 0, 1);
            return b[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException
        {
            try
            {
                // readBytes waits up to timeOut milliseconds for exactly len bytes. A short
                // arrival throws SerialPortTimeoutException, which is rethrown as IOException, so
                // a normal return is always len.
                System.arraycopy(openedPort().readBytes(len, timeOut), 0, b, off, len);
                return len;
            }
            catch (SerialPortException | SerialPortTimeoutException ex)
            {
                throw new IOException(ex.getMessage());
            }
        }
    }

    private class SerialOutputStream extends OutputStream
    {
        @Override
        public void write(int b) throws IOException
        {
            // The cast keeps only the low 8 bits of b, as OutputStream.write(int) requires.
            write(new byte[] { (byte) b }, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException
        {
            try
            {
                // The slice is copied out because writeBytes takes a whole array; a false return
                // from jssc becomes an IOException.
                if (!openedPort().writeBytes(Arrays.copyOfRange(b, off, off + len)))
                    throw new IOException("Write failed: " + deviceName);
            }
            catch (SerialPortException ex)
            {
                throw new IOException(ex.getMessage());
            }
        }
    }
}
