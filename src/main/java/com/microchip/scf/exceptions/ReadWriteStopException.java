package com.microchip.scf.exceptions;

/**
 * The text is kept only in exceptionType and not passed to the superclass, so getMessage() returns
 * null.
 */
public class ReadWriteStopException extends java.lang.Exception 
{
        
    public String exceptionType = null;
    
    public ReadWriteStopException(String data) 
    {
        exceptionType = data;
    }
    
}
