package com.microchip.scf.exceptions;

/**
 * The text is kept in exceptionType and passed to the superclass, so getMessage() returns it; the
 * I2C adapter hands that message on in the IOException it throws.
 */
public class ReadWriteStopException extends java.lang.Exception 
{
        
    public String exceptionType = null;
    
    public ReadWriteStopException(String data) 
    {
        super(data);
        exceptionType = data;
    }
    
}
