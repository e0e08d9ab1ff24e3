/*
 * Exercises UDPSocketAdapter's input and output streams against a plain DatagramSocket on the
 * loopback address acting as the device. One test sends a datagram from the device and reads it
 * through the adapter; the other writes part of an array through the adapter and receives it as a
 * single datagram.
 */
package udpsocketadapter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** UDPSocketAdapter's streams against a UDP socket on 127.0.0.1. */
class UDPSocketAdapterTest {

    /**
     * The device socket is bound to port 0, so the adapter is pointed at whatever port the system
     * chose; a 500 ms timeout keeps a lost datagram from blocking the test for long.
     */
    static UDPSocketAdapter connected(DatagramSocket device) throws Exception {
        UDPSocketAdapter udp = new UDPSocketAdapter();
        udp.setParams("127.0.0.1", device.getLocalPort());
        udp.setTimeOut(500);
        udp.connect();
        return udp;
    }

    @Test
    void readKeepsEveryByteOfADatagram() throws Exception {
        try (DatagramSocket device = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            UDPSocketAdapter udp = connected(device);
            // The device replies to the adapter's own socket port, which exists only after
            // connect.
            device.send(new DatagramPacket(new byte[] {1, 2, 3}, 3, InetAddress.getLoopbackAddress(), udp.socket.getLocalPort()));
            assertArrayEquals(new byte[] {1, 2, 3}, udp.getInputStream().readNBytes(3));
            udp.disconnect();
        }
    }

    @Test
    void partOfAnArrayGoesOutAsOneDatagram() throws Exception {
        try (DatagramSocket device = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            UDPSocketAdapter udp = connected(device);
            // Offset 1 and length 3 pick {1, 2, 3}; the 9 on each side must not be sent.
            udp.getOutputStream().write(new byte[] {9, 1, 2, 3, 9}, 1, 3);
            DatagramPacket packet = new DatagramPacket(new byte[16], 16);
            device.receive(packet);
            // The 16-byte buffer is trimmed to the received length before comparison.
            assertArrayEquals(new byte[] {1, 2, 3}, Arrays.copyOf(packet.getData(), packet.getLength()));
            udp.disconnect();
        }
    }
}
