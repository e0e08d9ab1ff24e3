/*
 * Maps the I2C library interface onto packet-processor objects that all share one lower-level
 * CommunicationsInterface. setLowerLevelCommunicationsInterface must run before any transfer,
 * because it creates every processor. Each transfer calls its processor inside a retry loop and
 * sorts any GenericException by its exceptionType text: a disconnect or an uninitialized interface
 * aborts, a busy device or a byte-count mismatch is retried, and a timeout hands off to
 * StopI2cDataTransfer. Writes are followed by a status read and reads by a data fetch, and both
 * steps draw on one retry budget per call. The address stored by setI2CAddress is shared state
 * that every write and read sends, and every failure reaches the caller as an IOException carrying
 * a message.
 */
package i2cbridgeadapter;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import java.io.IOException;

import packetprocessorsI2C.ProcessGetI2CDataFromUSB;
import packetprocessorsI2C.ProcessRead;
import packetprocessorsI2C.ProcessReadParams;
import packetprocessorsI2C.ProcessRepeatRead;
import packetprocessorsI2C.ProcessSetBitrate;
import packetprocessorsI2C.ProcessStopXfer;
import packetprocessorsI2C.ProcessWrite;
import packetprocessorsI2C.ProcessWriteNoStop;

/**
 * Transfer methods return normally only after their processor calls succeed, and every abort
 * leaves as an IOException. setBitrate and StopI2cDataTransfer leave with an IOException on every
 * path that reaches their end, so their callers see success only as a message text.
 */
public class MCPUSBI2CBridgeAdapter implements I2CSoftwareLibraryCommunicationsInterface<CommunicationsInterface>
{    
    /**
     * These texts are compared with GenericException.exceptionType using compareTo == 0, which
     * means an exact match. I2C_DEVICE_BUSY and I2C_GET_DATA_FAILURE end in a space that must also
     * match. Because String.compareTo is called with exceptionType as its argument, a null
     * exceptionType raises NullPointerException.
     */
    final static String USB_DISCONN                      =  "USB Packet Not Verified. Device Disconnected";
    final static String USB_BYTES_NOMATCH                =  "USB Packet Not Verified. Number of Read Bytes do not match with the expected value";
    /**
     * Only the write and read loops check for a timeout. setBitrate and StopI2cDataTransfer let it
     * fall through to their break, as if the call had worked.
     */
    final static String I2C_DEVICE_TIMEOUT               =  "I2C Packet Error. Device Timed-out";       
    final static String I2C_DEVICE_BUSY                  =  "I2C Packet Error. Device Busy ";     
    /**
     * Checked only in the data-fetch loops of ReadI2cData and RepeatReadI2cData, where it counts
     * as a retryable failure.
     */
    final static String I2C_GET_DATA_FAILURE             =  "I2C Packet Error. Please disregard the data ";
    final static String COMM_CLASS_NOT_INIT              =  "Communication Class Not Initialized. Transaction cannot be completed";
    /**
     * Holds 0 to 255 once setI2CAddress has run, and 0 before that. The write, read and
     * repeat-read processors receive it, but the stop, status and bitrate calls do not.
     */
    int i2cAddress;

    /**
     * Kept only to hand to the processor constructors; no method here uses it directly.
     */
    CommunicationsInterface communicationClass;   
    /**
     * Each processor field has the same name as its type. In calls such as
     * ProcessWrite.PackerProcessorWrite(...), Java resolves the name to the field first, so the
     * call goes to the instance built in setLowerLevelCommunicationsInterface. Until then the
     * fields are null, and the first transfer would throw NullPointerException.
     */
    ProcessStopXfer          ProcessStopXfer;
    ProcessWrite             ProcessWrite;
    ProcessReadParams        ProcessReadParams;
    ProcessRead              ProcessRead;    
    ProcessWriteNoStop       ProcessWriteNoStop;
    ProcessRepeatRead        ProcessRepeatRead;
    ProcessGetI2CDataFromUSB ProcessGetI2CDataFromUSB;
    ProcessSetBitrate        ProcessSetBitrate;

    //Binds all packet processors to the given communication layer
    @Override
    public void setLowerLevelCommunicationsInterface( CommunicationsInterface commInterface ) 
    {   
        // Calling this again replaces all eight processors with new ones bound to the new
        // interface. Existing processor instances are not reused.
        communicationClass          = commInterface;    
        ProcessStopXfer             = new ProcessStopXfer( communicationClass );    
        ProcessWrite                = new ProcessWrite( communicationClass );
        ProcessReadParams           = new ProcessReadParams( communicationClass );
        ProcessRead                 = new ProcessRead( communicationClass );
        ProcessWriteNoStop          = new ProcessWriteNoStop( communicationClass );
        ProcessRepeatRead           = new ProcessRepeatRead( communicationClass );
        ProcessGetI2CDataFromUSB    = new ProcessGetI2CDataFromUSB( communicationClass );
        ProcessSetBitrate           = new ProcessSetBitrate( communicationClass );
    }
    
    //Always ends with an IOException, reporting either failure or a succeeded reset
    @Override
    public int setBitrate(int bitrate)throws IOException 
    {        
       try
        {       
            // Counts the attempts left. If every attempt reports busy or a byte mismatch, the
            // count goes 5, 4, 3, 2, 1, 0 over five calls, and the loop ends with the failure
            // message.
            int retryFlag = 5;            
            while (retryFlag != 0)
            {    
                try
                {
                    // The bitrate goes to the processor unchecked; any range rule is left to the
                    // processor.
                    ProcessSetBitrate.PackerProcessorSetBitrate( bitrate ); 
                } catch ( com.microchip.scf.exceptions.GenericException ex )
                {                            
                    // A disconnect is not retried. The ReadWriteStopException skips the rest of
                    // the loop and goes to the outer catch.
                    if( USB_DISCONN.compareTo(ex.exceptionType) == 0)
                    {
                        System.out.println("In setBitrate(). Device Disconnected");
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Device Disconnected");
                    }
                    else if ( COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0 )
                    {
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");    
                    }
                    else if( USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0 || I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0 )
                    {                        
                        // Decrementing and then continuing re-checks the while condition, so the
                        // last failed attempt leaves the loop with retryFlag at 0.
                        retryFlag--;
                        System.out.println("In setBitrate(). Device Busy / USB bytes do not match.");
                        continue;
                    }
                }                
                // Reached when the call returned, and also when the exception type matched no
                // branch, for example a timeout. Both count as done.
                break;                
            }    
            // The failure and success paths both throw. Callers can tell them apart only by the
            // message text.
            if( retryFlag == 0 )
                throw new com.microchip.scf.exceptions.ReadWriteStopException("setBitrate Transaction Failed");
            // Reached after a successful send. The message asks the caller to retry its transfer,
            // because the device state was reset.
            throw new com.microchip.scf.exceptions.ReadWriteStopException("setBitrate Transaction Succeeded. Device state reset. Read/Write transaction failed. Please retry.");
        }
        catch(com.microchip.scf.exceptions.ReadWriteStopException ex)
        {
            // Only the message is carried into the IOException; the ReadWriteStopException is not
            // attached as its cause.
            throw new java.io.IOException(ex.getMessage());
        }  
    }

    //Set I2C Address which is remembered for future IO    
    @Override
    public void setI2CAddress(byte address)
    {
        // Masking turns a negative byte into its unsigned value. For example, (byte)0xA0, which is
        // -96, is stored as 160.
        i2cAddress = address &0xFF;                       
    }   
   
    //Get I2C Address
    @Override
    public byte getI2CAddress()
    {
        // Casting back undoes the mask, so 160 returns as (byte)0xA0, the same byte that was set.
        return (byte)i2cAddress;
    }
     
    //Write I2C Data to input buffer. Maximum 60bytes can be written at one time in any buffer    
    @Override
    public int WriteI2cData(byte[] data, int timeoutMS) throws IOException 
    {     
        try
        {
            // One budget covers both loops below. If the write takes two busy retries, it leaves 3
            // and the status check gets only those three attempts.
            int retryFlag = 5; 
            // The size check runs before any USB traffic. An array of up to 60 bytes passes, 61 is
            // rejected, and a null array throws NullPointerException at data.length.
            if( data.length > 60 )
                throw new com.microchip.scf.exceptions.ReadWriteStopException("Data buffer overflow detected. Maximum 60 bytes of data writes in one transaction");
           
            while (retryFlag != 0)
            {    
                try
                {
                    // Sends the stored address and the whole array in one write. Success leads to
                    // the status check below.
                    ProcessWrite.PackerProcessorWrite( i2cAddress, data, timeoutMS ); 
                } catch ( com.microchip.scf.exceptions.GenericException ex )
                {                            
                    // Disconnected and uninitialized interfaces abort at once, whatever attempts
                    // remain.
                    if( USB_DISCONN.compareTo(ex.exceptionType) == 0)
                    {
                        System.out.println("In WriteI2cData(). Device Disconnected");
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Device Disconnected");
                    }
                    else if ( COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0 )
                    {
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");    
                    }
                    else if( USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0 || I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0 )
                    {                        
                        // After busy or a byte mismatch, the whole write is sent again with the
                        // same data.
                        retryFlag--;
                        System.out.println("In WriteI2cData(). Device Busy / USB bytes do not match.");
                        continue;
                    }
                    else if( I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0 )
                    {
                        // StopI2cDataTransfer always throws IOException, and the outer catch takes
                        // only ReadWriteStopException. So the method ends here with the stop's
                        // message, and the break below is never reached on this path.
                        retryFlag--;                        
                        System.out.println("In WriteI2cData(). Device Hung / State locked. Stopping transaction. ");
                        StopI2cDataTransfer(timeoutMS);
                    }
                }                
                // Also reached for exception types not listed above, which count as a completed
                // write.
                break;                
            }    
            
            // Checked between the loops so the status loop never starts with no attempts left.
            if( retryFlag == 0 )
                throw new com.microchip.scf.exceptions.ReadWriteStopException("WriteI2CData Transaction Failed");
                      
           // Confirms the write by reading status. Its retry and timeout handling is the same as
           // the write loop's.
           while (retryFlag != 0)
            {    
                try
                {
                    // The call's result is not used. Only whether it throws decides the outcome.
                    ProcessReadParams.PackerProcessorReadStatus( timeoutMS ); 
                } catch ( com.microchip.scf.exceptions.GenericException ex )
                {                            
                    if( USB_DISCONN.compareTo(ex.exceptionType) == 0)
                    {
                        System.out.println("In WriteI2cData(). Device Disconnected");
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Device Disconnected");
                    }
                    else if ( COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0 )
                    {
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");    
                    }
                    else if( USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0 || I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0 )
                    {                        
                        retryFlag--;
                        System.out.println("In WriteI2cData(). Device Busy / USB bytes do not match.");
                        continue;
                    }
                    else if( I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0 )
                    {
                        retryFlag--;                        
                        System.out.println("In WriteI2cData(). Device Hung / State locked. Stopping transaction. ");
                        StopI2cDataTransfer(timeoutMS);
                    }
                }                
                break;                
            }    
            
            // Only busy or mismatch retries can bring the shared count to 0 here, because a
            // timeout escapes through StopI2cDataTransfer.
            if( retryFlag == 0 )
                throw new com.microchip.scf.exceptions.ReadWriteStopException("WriteI2CData Status Check Transaction Failed");
            
        }
        catch(com.microchip.scf.exceptions.ReadWriteStopException ex)
        {
            throw new java.io.IOException(ex.getMessage());
        }
        // Returns 0 on success, not the number of bytes written.
        return 0;
    }

    //Read I2C Data from input buffer. Maximum 60 bytes can be read at one time in any buffer        
    @Override
    public int ReadI2cData(byte[] data, int timeoutMS) throws IOException 
    {
        // Stays 0 unless the fetch below succeeds. Every normal return passes through that fetch,
        // so it then holds the processor's count.
        int byteCount = 0;
        
        try
        {
            // A larger budget than the writes' 5, still shared by both loops. For example, 150
            // busy retries in the read request leave 50 attempts for the fetch.
            int retryFlag = 200; 
            // A 60-byte buffer passes and 61 is rejected, before any traffic.
            if( data.length > 60 )
                throw new com.microchip.scf.exceptions.ReadWriteStopException("Data buffer overflow. Maximum 60 bytes of data reads in one transaction");
           
            while (retryFlag != 0)
            {    
                try
                {
                    // Only the length of data is sent here, which asks the device to read that
                    // many bytes. The buffer itself is filled by the fetch below.
                    ProcessRead.PackerProcessorRead(i2cAddress, data.length, timeoutMS); 
                } catch ( com.microchip.scf.exceptions.GenericException ex )
                {                            
                    if( USB_DISCONN.compareTo(ex.exceptionType) == 0)
                    {
                        System.out.println("In ReadI2cData() -> ReadI2C. Device Disconnected");
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Device Disconnected");
                    }
                    else if ( COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0 )
                    {
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");    
                    }
                    else if( USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0 || I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0 )
                    {                        
                        retryFlag--;
                        System.out.println("In ReadI2cData() -> ReadI2C. Device Busy / USB bytes do not match.");
                        continue;
                    }
                    else if( I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0 )
                    {
                        retryFlag--;                        
                        System.out.println("In ReadI2cData() -> ReadI2C. Device Hung / State locked. Stopping transaction. ");
                        // The IOException from StopI2cDataTransfer leaves the method immediately,
                        // so this decrement has no effect on the outcome.
                        StopI2cDataTransfer(timeoutMS);
                    }
                }                
                break;                
            }    
                     
            if( retryFlag == 0 )
                throw new com.microchip.scf.exceptions.ReadWriteStopException("ReadI2CData Transaction Failed");

            while (retryFlag != 0)
            {    
                try
                {
                    // Fills data and returns the count; a failed attempt leaves byteCount at its
                    // previous value. A retry repeats only the fetch, not the read request.
                    byteCount = ProcessGetI2CDataFromUSB.PackerProcessorGetI2CData(i2cAddress, data, timeoutMS); 
                } catch ( com.microchip.scf.exceptions.GenericException ex )
                {                            
                    if( USB_DISCONN.compareTo(ex.exceptionType) == 0)
                    {
                        System.out.println("In ReadI2cData() -> GetI2CData. Device Disconnected");
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Device Disconnected");
                    }
                    else if ( COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0 )
                    {
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");    
                    }
                    else if( USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0 || I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0 || I2C_GET_DATA_FAILURE.compareTo(ex.exceptionType) == 0)
                    {                        
                        // Unlike the request loop, a bad-data report is also retried here.
                        retryFlag--;
                        System.out.println("In ReadI2cData() -> GetI2CData. Device Busy / USB bytes do not match / Bad Data.");
                        continue;
                    }
                    else if( I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0 )
                    {
                        retryFlag--;                        
                        System.out.println("In ReadI2cData() -> GetI2CData. Device Hung / State locked. Stopping transaction. ");
                        // As in the request loop, this call's IOException ends ReadI2cData with
                        // the stop's message.
                        StopI2cDataTransfer(timeoutMS);
                    }
                }                
                break;                
            }    

            if( retryFlag == 0 )
                throw new com.microchip.scf.exceptions.ReadWriteStopException("ReadI2CDataFromUSB Transaction Failed");
        }
        catch(com.microchip.scf.exceptions.ReadWriteStopException ex)
        {
            throw new java.io.IOException(ex.getMessage());
        }
        // The count comes from the processor and is not checked against data.length here.
        return byteCount;
    }

    //This sends a STOP on i2C bus.. Uses StopXfer packet. Always ends with an IOException so the caller retries
    @Override
    public int StopI2cDataTransfer(int timeoutMS) throws IOException 
    {
        try
        {
            // Five attempts, used only by busy or byte-mismatch reports.
            int retryFlag = 5;            
            while (retryFlag != 0)
            {    
                try
                {
                    // Sends the stop packet without an address.
                    ProcessStopXfer.PackerProcessorStopXfer( timeoutMS ); 
                } catch ( com.microchip.scf.exceptions.GenericException ex )
                {                            
                    if( USB_DISCONN.compareTo(ex.exceptionType) == 0)
                    {
                        System.out.println("In StopI2cDataTransfer(). Device Disconnected");
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Device Disconnected");
                    }
                    else  if ( COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0 )
                    {
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");    
                    }
                    else if( USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0 || I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0 )
                    {                        
                        retryFlag--;
                        System.out.println("In StopI2cDataTransfer(). Device Busy / USB bytes do not match.");
                        continue;
                    }
                }                
                // Other exception types, including a timeout, end the loop as if the stop was
                // sent.
                break;                
            }    
            
            if( retryFlag == 0 )
                throw new com.microchip.scf.exceptions.ReadWriteStopException("StopXfer Transaction Failed");
            // Every path reaching the end throws. That is why each timeout branch elsewhere ends
            // its method with this text instead of retrying.
            throw new com.microchip.scf.exceptions.ReadWriteStopException("StopXfer Transaction Succeeded. Device state reset. Read/Write transaction failed. Please retry.");
        }
        catch(com.microchip.scf.exceptions.ReadWriteStopException ex)
        {
            // The IOException carries only the message; the original exception is not attached as
            // its cause.
            throw new java.io.IOException(ex.getMessage());
        }
    }
    
    //Write I2C Data to input buffer. Maximum 60bytes can be written at one time in any buffer        
    @Override
    public int WriteI2cDataNoStop(byte[] data, int timeoutMS) throws IOException 
    {     
        try
        {
            int retryFlag = 5; 
            // Same size rule as WriteI2cData: up to 60 bytes pass, and the check runs before any
            // traffic.
            if( data.length > 60 )
                throw new com.microchip.scf.exceptions.ReadWriteStopException("Data buffer overflow detected. Maximum 60 bytes of data writes in one transaction");
           
            while (retryFlag != 0)
            {    
                try
                {
                    // Differs from WriteI2cData only in this processor call. The log and exception
                    // texts are the same as WriteI2cData's, so they do not show which method
                    // failed.
                    ProcessWriteNoStop.PackerProcessorWriteNoStop( i2cAddress, data, timeoutMS ); 
                } catch ( com.microchip.scf.exceptions.GenericException ex )
                {                            
                 if( USB_DISCONN.compareTo(ex.exceptionType) == 0)
                    {
                        System.out.println("In WriteI2cData(). Device Disconnected");
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Device Disconnected");
                    }
                    else  if ( COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0 )
                    {
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");    
                    }
                    else if( USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0 || I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0 )
                    {                        
                        retryFlag--;
                        System.out.println("In WriteI2cData(). Device Busy / USB bytes do not match.");
                        continue;
                    }
                    else if( I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0 )
                    {
                        retryFlag--;                        
                        System.out.println("In WriteI2cData(). Device Hung / State locked. Stopping transaction. ");
                        // Even in this no-stop write, a timeout sends a stop and ends the method
                        // with its IOException.
                        StopI2cDataTransfer(timeoutMS);
                    }
                }                
                break;                
            }    
            
            if( retryFlag == 0 )
                throw new com.microchip.scf.exceptions.ReadWriteStopException("WriteI2CData Transaction Failed");
                      
           // The status check uses whatever attempts the write loop left, just as in WriteI2cData.
           while (retryFlag != 0)
            {    
                try
                {
                    // The result is ignored; only a thrown exception changes the outcome.
                    ProcessReadParams.PackerProcessorReadStatus( timeoutMS ); 
                } catch ( com.microchip.scf.exceptions.GenericException ex )
                {                            
                    if( USB_DISCONN.compareTo(ex.exceptionType) == 0)
                    {
                        System.out.println("In WriteI2cData(). Device Disconnected");
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Device Disconnected");
                    }
                    else if ( COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0 )
                    {
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");    
                    }
                    else if( USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0 || I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0 )
                    {                        
                        retryFlag--;
                        System.out.println("In WriteI2cData(). Device Busy / USB bytes do not match.");
                        continue;
                    }
                    else if( I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0 )
                    {
                        retryFlag--;                        
                        System.out.println("In WriteI2cData(). Device Hung / State locked. Stopping transaction. ");
                        StopI2cDataTransfer(timeoutMS);
                    }
                }                
                break;                
            }    
            
            if( retryFlag == 0 )
                throw new com.microchip.scf.exceptions.ReadWriteStopException("WriteI2CData Status Check Transaction Failed");
            
        }
        catch(com.microchip.scf.exceptions.ReadWriteStopException ex)
        {
            throw new java.io.IOException(ex.getMessage());
        }
       // Returns 0 on success, as WriteI2cData does.
       return 0;
    }
    
     //repeat Read I2C Data from input buffer. Maximum 60 bytes can be read at one time in any buffer        
    @Override
    public int RepeatReadI2cData(byte[] data, int timeoutMS) throws IOException 
    {
        int byteCount = 0;
        
        try
        {
            // Same shared budget of 200 as ReadI2cData, split across the request and the fetch.
            int retryFlag = 200; 
            if( data.length > 60 )
                throw new com.microchip.scf.exceptions.ReadWriteStopException("Data buffer overflow. Maximum 60 bytes of data reads in one transaction");
           
            while (retryFlag != 0)
            {    
                try
                {
                    // Only this request differs from ReadI2cData. It asks for data.length bytes
                    // through the repeat-read processor.
                    ProcessRepeatRead.PackerProcessorRepeatRead(i2cAddress, data.length, timeoutMS); 
                } catch ( com.microchip.scf.exceptions.GenericException ex )
                {                            
                    if( USB_DISCONN.compareTo(ex.exceptionType) == 0)
                    {
                        System.out.println("In ReadI2cData() -> ReadI2C. Device Disconnected");
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Device Disconnected");
                    }
                    else if ( COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0 )
                    {
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");    
                    }
                    else if( USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0 || I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0 )
                    {                        
                        retryFlag--;
                        System.out.println("In ReadI2cData() -> ReadI2C. Device Busy / USB bytes do not match.");
                        continue;
                    }
                    else if( I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0 )
                    {
                        retryFlag--;                        
                        System.out.println("In ReadI2cData() -> ReadI2C. Device Hung / State locked. Stopping transaction. ");
                        // This call's IOException ends the method, so the remaining attempts are
                        // not used.
                        StopI2cDataTransfer(timeoutMS);
                    }
                }                
                break;                
            }    
                     
            if( retryFlag == 0 )
                throw new com.microchip.scf.exceptions.ReadWriteStopException("ReadI2CData Transaction Failed");

            while (retryFlag != 0)
            {    
                try
                {
                    // Uses the same fetch processor as ReadI2cData, which fills data and returns
                    // the count.
                    byteCount = ProcessGetI2CDataFromUSB.PackerProcessorGetI2CData(i2cAddress, data, timeoutMS); 
                } catch ( com.microchip.scf.exceptions.GenericException ex )
                {                            
                    if( USB_DISCONN.compareTo(ex.exceptionType) == 0)
                    {
                        System.out.println("In ReadI2cData() -> GetI2CData. Device Disconnected");
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Device Disconnected");
                    }
                    else if ( COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0 )
                    {
                        throw new com.microchip.scf.exceptions.ReadWriteStopException("Communication Class Not Initialized. Transaction cannot be completed");    
                    }
                    else if( USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0 || I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0 || I2C_GET_DATA_FAILURE.compareTo(ex.exceptionType) == 0)
                    {                        
                        // Bad-data reports are retried here too, drawing on whatever the request
                        // loop left.
                        retryFlag--;
                        System.out.println("In ReadI2cData() -> GetI2CData. Device Busy / USB bytes do not match / Bad Data.");
                        continue;
                    }
                    else if( I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0 )
                    {
                        retryFlag--;                        
                        System.out.println("In ReadI2cData() -> GetI2CData. Device Hung / State locked. Stopping transaction. ");
                        StopI2cDataTransfer(timeoutMS);
                    }
                }                
                break;                
            }    

            if( retryFlag == 0 )
                throw new com.microchip.scf.exceptions.ReadWriteStopException("ReadI2CDataFromUSB Transaction Failed");
        }
        catch(com.microchip.scf.exceptions.ReadWriteStopException ex)
        {
            throw new java.io.IOException(ex.getMessage());
        }
        // Holds the fetched count on success; an abort throws before reaching this line.
        return byteCount;
    }
}
