/*
 * Checks that the communications factory returns the serial, USB HID and I2C bridge adapter types,
 * and refuses a USB class name it does not know.
 */
package com.microchip.scf.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class CommunicationsFactoryTest {

    @Test
    void givesTheRegisteredProvidersAndRefusesAnUnknownUsbClass() throws IOException {
        assertInstanceOf(uartjsscadapter.JSSCSerialPortAdapter.class, CommunicationsFactory.getSerialService());
        assertInstanceOf(usbhid4javaadapter.Hid4JavaUSBAdapter.class, CommunicationsFactory.getUSBService("HID"));
        assertInstanceOf(i2cbridgeadapter.MCPUSBI2CBridgeAdapter.class, CommunicationsFactory.getI2CService());

        // The class name is matched case-sensitively, so lower-case hid fails with this message.
        IOException ex = assertThrows(IOException.class, () -> CommunicationsFactory.getUSBService("hid"));
        assertEquals("USB Class not supported.", ex.getMessage());
    }
}
