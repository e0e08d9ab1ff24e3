/*
 * Carries a bootloader byte stream over UDP. setParams or the setters choose the device address
 * and port, and connect resolves the address and opens a new datagram socket on a free local port.
 * The two inner streams share socket, addr, serverPortName and timeoutMS: each write sends
 * datagrams to the stored address and port, and each read takes the next datagram arriving on the
 * socket, with the timeout set before every receive. connect must succeed before the streams are
 * used.
 */
package udpsocketadapter;

import com.microchip.scf.CommunicationsInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;


public class UDPSocketAdapter implements CommunicationsInterface 
{
    InputStream udpInputStream;

    OutputStream udpOutputStream;

    InetAddress addr;

    SocketAddress socketAddress;

    /**
     * This is read at every send, so a new port applies to the next write without reconnecting; it
     * defaults to 0.
     */
    private int serverPortName = 0;

    DatagramSocket socket;

    /**
     * It is resolved only in connect, so a changed address takes effect on the next connect.
     */
    String deviceIP = null;

    boolean isDeviceConnected = false;

    int toolIndex = -1;

    String deviceName;

    /**
     * This is passed to setSoTimeout as milliseconds; 0, the default, makes each receive wait
     * without limit.
     */
    int timeoutMS;
    protected static String[] protNames = null;

 public synchronized void setParams(String address, int port)
 {
     deviceIP = address;
     serverPortName = port;
 }

 @Override
 public boolean connect() throws IOException 
 {

     try 
     {
         // A failed lookup throws before the old socket is closed, so the earlier socket and
         // streams stay in place while isOpen reports false.
         addr = InetAddress.getByName(deviceIP);
         
         // Closing the previous socket on reconnect releases its local port.
         if (socket != null)
         {
             socket.close();
         }
         socket = new DatagramSocket();
         isDeviceConnected = true;
         // Both streams are new on each connect, so bytes buffered by the previous input stream
         // are dropped.
         udpInputStream = new UDPInputStream();
         udpOutputStream = new UDPOutputStream();

     } catch (UnknownHostException | SocketException ex) 
     {
             isDeviceConnected = false;
     }
     return isDeviceConnected;
 }

 @Override
 public boolean isOpen() 
 {
     return isDeviceConnected;
 }


 @Override 
 public boolean disconnect() throws IOException 
 {
     // This needs an earlier successful connect, because before it the streams and socket are
     // null. The stream close methods do nothing, so only socket.close releases anything.
     udpInputStream.close();
     udpOutputStream.close();
     socket.close();
     isDeviceConnected = false;
     return true;
 }


 @Override 
 public InputStream getInputStream() throws IOException 
 {
     // The stream is null only before the first successful connect; after disconnect the old
     // stream is still returned, but its socket is closed.
     if (udpInputStream != null) 
     {
         return udpInputStream;
     }
     throw new IOException("Device not opened. Please initialize the device.");
 }


 @Override 
 public OutputStream getOutputStream() throws IOException 
 {
     if (udpOutputStream != null) 
     {
         return udpOutputStream;
     }
     throw new IOException("Device not opened. Please initialize the device.");
 }


 @Override 
 public String[] getAttachedDevices() throws IOException 
 {
     return protNames;
 }


 @Override 
 public void setDeviceName(String name) 
 {
     deviceName = name;
 }

 @Override
 public String getDeviceName() 
 {
     return deviceName;
 }

 public void setPort(int passedPort) 
 {
     serverPortName = passedPort;
 }


 public void setIpAddress(String passedIP) 
 {
     deviceIP = passedIP;
 }

 @Override
 public void setTimeOut(int timeOutinSeconds) 
 {
     timeoutMS = timeOutinSeconds;
 }

 public int getPort() 
 {
     return serverPortName;
 }


 public String getIpAddress() 
 {
     return deviceIP;
 }


//<editor-fold defaultstate="collapsed" desc="class UDPInputStream">
private class UDPInputStream extends InputStream 
    {
        // The datagram read() is serving; its later bytes are returned by the next calls.
        byte[] data = new byte[65535];
        /**
         * The bytes at indexes dataPos up to but not including dataLen are still unread.
         */
        int dataPos = 0;
        int dataLen = 0;

        @Override
        public int read() throws IOException
        {
            try 
            {
                    // It is a loop because a zero-length datagram leaves dataLen at 0, so another
                    // receive follows. For example, after a 3-byte datagram the next three calls
                    // return its bytes and the fourth receives again.
                    while (dataPos >= dataLen)
                    {
                        DatagramPacket reply = new DatagramPacket(data, data.length);
                        socket.setSoTimeout(timeoutMS);
                        socket.receive(reply);
                        System.out.println("UDPDone");
                        dataPos = 0;
                        dataLen = reply.getLength();
                    }
                    // Masking maps the byte into the range 0 to 255, so a data byte 0xFF is not
                    // mistaken for the -1 end-of-stream value.
                    return data[dataPos++] & 0xFF;

            } catch (IOException ioe) 
            {
                    // A timeout is an IOException, so it shows up as -1, end of stream. The buffer
                    // positions are unchanged, so the next call receives again.
                    return -1;
            } 
        }

    @Override
    public int read (byte b[]) throws IOException 
    {

         int byte_count = 0;
         System.out.println("UDPRead");
         try 
         {
             // This receives straight into the caller's array, bypassing any bytes still buffered
             // by read(). A datagram longer than b is cut to b.length, and the rest of it is lost.
             DatagramPacket reply = new DatagramPacket(b, b.length);
             socket.setSoTimeout(timeoutMS);
             socket.receive(reply);
             System.out.println("UDPDone");
             byte_count = reply.getLength();
         } catch (IOException ioe) 
         {
             // A timeout or other failure returns 0 here, not -1.
             byte_count = 0;
         } 
         return byte_count;
     }

     /**
      * Close input stream.
      */
     @Override
     public void close()throws IOException
     {

     }
}
//</editor-fold>
//<editor-fold defaultstate="collapsed" desc="Class UDPOutputStream">
private class UDPOutputStream extends OutputStream
{

    @Override
    public void write(int b) throws IOException 
    {
    System.out.println(serverPortName);
    // Each call sends a one-byte datagram.
    byte[] data = new byte[1];
    data[0] = (byte) b;
    // The packet is addressed to addr and serverPortName as they stand at this call.
    DatagramPacket packet = new DatagramPacket(data , data.length,addr, serverPortName);
    // The socket timeout affects only receives, not this send.
    socket.setSoTimeout(timeoutMS);
    socket.send(packet); 
    }
    
    @Override
    public void write(byte[] b) throws IOException 
    {
           System.out.println(serverPortName);
           // The whole array goes out as one datagram, so the device receives it as a single unit.
           DatagramPacket packet = new DatagramPacket(b, b.length,addr, serverPortName);
           socket.setSoTimeout(timeoutMS);
           socket.send(packet);    
    }
    
    @Override
    public void write(byte[] b, int off, int len) throws IOException 
    {
           // The given part of the array goes out as one datagram, as write(byte[]) sends it.
           DatagramPacket packet = new DatagramPacket(b, off, len, addr, serverPortName);
           socket.setSoTimeout(timeoutMS);
           socket.send(packet);    
    }
    
    @Override
    public void close() throws IOException  
    {
    }   
}
//</editor-fold>
 
}
