/*
 * Drives a JavaFX bootloader screen for 32-bit targets: the user picks a UART, USB or UDP link,
 * opens the matching settings dialog, sees the current link settings and starts a bootload command
 * over the chosen driver. initialize makes UDP the default and registers listeners on the shared
 * model, so flags raised elsewhere (console request, configuration change, per-link configured
 * flags, progress events) come back here and update the view. Programming goes from
 * actionProgramDevice to a programX method, which calls a ConnectX method. That method installs a
 * fresh MVController with Success and Failure handlers and hands the driver to the model before
 * the command list runs. Both handlers disconnect through handleDisconnect, which relies on
 * commsInterface still pointing at the driver the last ConnectX call chose.
 */
package unified.bootloader32bit;

import com.microchip.scf.CommunicationsInterface;

import commands.BootloadDFUFED32bit;
import commands.BootloadUSBDFUFED32bit;
import commands.ICommand;

import console.Console32bit;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.stage.FileChooser;

import observers.ALoraObserver;

import portSettings.PortSettings32bit;

import fileio.IFileIO;
import fileio.TextFileIO;

import uartjsscadapter.JSSCSerialPortAdapter;

import udpSettings.UDPSettings32bit;

import udpsocketadapter.UDPSocketAdapter;

import unified.bootloader.model.IDeviceModel;
import unified.bootloader.model32bit.UBootModel32bit;
import unified.bootloader8bit.MVController;
import unified.bootloader8bit.UBootFXMLController;

import usbSettings.USBSettings32bit;

import usbhid4javaadapter.Hid4JavaUSBAdapter;

public class UBootFXML32bitController implements Initializable {

    /**
     * Gives access to the shared model, both as application.device and through getModel(), and to
     * the connected-device map and the MVController that runs commands.
     */
    UBoot32 application;
    /**
     * The three drivers are created once and reused for every configure, label refresh and
     * programming run; commsInterface points at whichever one was used last.
     */
    JSSCSerialPortAdapter jsscDriverInterface = new JSSCSerialPortAdapter();
    Hid4JavaUSBAdapter usbDriverInterface = new Hid4JavaUSBAdapter();
    UDPSocketAdapter udpDriverInterface = new UDPSocketAdapter();
    /**
     * Holds the driver most recently chosen by a configure, label or connect method.
     * handleDisconnect closes and unregisters whatever this points at, so a later reassignment
     * changes what gets disconnected.
     */
    CommunicationsInterface commsInterface;
    
    /**
     * The application must be set before initialize runs, because initialize reads
     * application.device straight away, so the FXML loader has to be given this instance.
     */
    public UBootFXML32bitController(UBoot32 application) {
        this.application = application;
       
    }

    @FXML    private Label labelConfig;
    @FXML    private Label labelProtocol;
    @FXML    private Label labelSettings;
    @FXML    private Label labelStatus;
    @FXML    private Label labelStatusResult;
    @FXML    private Label labelConfigStatus;//UDP HID UART Configuration Status
    
    /**
     * Holds the protocol names. A user selection is copied into the model by the listener set up
     * in initialize.
     */
    @FXML    private ComboBox<String> comboProtocol;
    
    /**
     * The protocol constants are matched with contains, not equality, against both the combo value
     * and the model's protocol type.
     */
    private final String stringUART = "UART";
    private final String stringUSB = "USB";
    private final String stringUDP = "UDP";
    private final String stringNotConfigured = "Not Configured";
    private final String stringReady = "Ready";
    
    @FXML    private Button buttonSettingsConfig;
    /**
     * Hidden by programUDP while a run is in progress and shown again by Success, or by Failure
     * once no retry is started.
     */
    @FXML    private Button buttonProgramDevice;

    @FXML    private ProgressBar   progressBar;

    /**
     * The bar shows progressBarCurrent / progressBarMax. actionProgramDevice replaces the max with
     * the hex file size divided by 40; for example, an 8000-byte file gives 200 steps.
     */
    int progressBarMax = 100;
    int progressBarCurrent = 1;
    int progressBarStart = 0;
    
    FileChooser fileOpenDialog = new FileChooser();

    Console32bit console = null;

    /**
     * Set to 5 at the start of each programming request and decremented by Failure for each retry
     * it starts.
     */
    public int retry_counter = 0;    
    
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Initializing the controller
        jsscDriverInterface.setTimeOut(50000);
        udpDriverInterface.setTimeOut(4000);
        
        // The model and the combo box both start at UDP, so the configureLabelUpdate call below
        // takes the UDP branch. The combo is selected before its listener is added at 124, so this
        // first selection does not set the protocol-changed flag.
        application.device.ubootPojo32Bit.setProtocolType("UDP");
        labelStatusResult.setText("Communication Method: UDP");
        progressBar.setProgress(progressBarStart);
        labelConfigStatus.setText(stringNotConfigured);
        
        //this sets the combo box settings for port selection
        comboProtocol.getItems().add("UART");
        comboProtocol.getItems().add("USB");
        comboProtocol.getItems().add("UDP");
        comboProtocol.getSelectionModel().select("UDP");
        // Default UDP address and port are stored in the model so that the label and ConnectUDP
        // have values before any UDP dialog is used.
        application.device.udpPojo32Bit.setIpAddress("192.168.50.2");
        application.device.udpPojo32Bit.setIpPort("6234");
        
        configureLabelUpdate();//this should just populate the label values (not really configuring)
        
        // Copies each new selection into the model and raises the protocol-changed flag. A null
        // value, which means the selection was cleared, is ignored.
        comboProtocol.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
                     @Override
                     public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                         if(newValue != null) {
                            application.device.ubootPojo32Bit.setProtocolType(newValue);
                            application.device.ubootPojo32Bit.setProtocolChanged( true );
                            System.out.println( application.device.ubootPojo32Bit.getProtocolType() + " Protocol Selected");
                            
                         }
                     }
                 });
        
        // When another part of the program sets the console state to true, the console is opened.
        // showConsole sets it back to false, so the next request is again a change to true and
        // fires this listener.
        application.getModel().ubootPojo32Bit.getConsoleState().addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if(application.getModel().ubootPojo32Bit.getConsoleState().getValue()==true){
                  showConsole();
                }
          
            } //end changed
        }); 
        // This is the console that showConsole initializes when the console state becomes true.
        console = Console32bit.getConsole( application );

        // Reacts only to the flag becoming true. configureSettings clears it at its end, so the
        // same request can be raised again later.
        application.getModel().ubootPojo32Bit.getConfigurationChangedState().
                addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if(application.getModel().ubootPojo32Bit.getConfigurationChangedState().getValue()==true){
                  configureSettings();
                }
          
            } //end changed
        }); 
               

        // Each of the three configured flags refreshes the label on any change, true or false, so
        // the false values written by actionConfigure can also trigger a refresh.
        application.getModel().
                dfuPojo32Bit.getConfigured().addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                configureLabelUpdate();
          
            } //end changed
        }); 

        application.getModel().
                usbPojo32Bit.getConfigured().addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                configureLabelUpdate();
          
            } //end changed
        }); 
               
        application.getModel().
                udpPojo32Bit.getConfigured().addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                configureLabelUpdate();
          
            } //end changed
        }); 
        
     application.device.addPropertyChangeListener(new ALoraObserver<UBootModel32bit>() {
            @Override
            public void handleEvent(UBootModel32bit value, String whatChanged) {
                //Definite Invoke Later needed here to move Controller operation to GUI Thread
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if( whatChanged.compareTo("WriteBlockSize")==0 ){
                        }
                    }
                });
            }
        });     

     // Model events can arrive off the JavaFX thread, so the label and bar updates are moved onto
     // it with runLater before any control is touched.
     application.device.addConsolePropertyChangeListener(new ALoraObserver<UBootModel32bit>() {
            @Override
            public void handleEvent(UBootModel32bit value, String whatChanged) {
                //Definite Invoke Later needed here to move Controller operation to GUI Thread
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if( whatChanged.compareTo("Progress")==0 ){
                            // The bar is set before the counter is incremented, so it trails the
                            // label by one step. With max 200 and the counter at 1, the bar shows
                            // 0.005 and the label reads "Programming Device 2". For UDP the
                            // counter starts at 0, so the first event leaves the bar at 0.
                            progressBar.setProgress((double)progressBarCurrent/(double)progressBarMax);
                            progressBarCurrent++;
                            labelStatusResult.setText("Programming Device " + Integer.toString(progressBarCurrent));
                        }
                        if( whatChanged.compareTo("Console")==0 ){
                            labelStatusResult.setText("Connection in progress...");
                        }
                    }
                });
            }
        });        
        
        
        // A "Property" event shows the combo box's current protocol in the status label.
        application.device.addPropertyChangeListener(new ALoraObserver<UBootModel32bit>() {
            @Override
            public void handleEvent(UBootModel32bit value, String whatChanged) {
                //Definite Invoke Later needed here to move Controller operation to GUI Thread
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if( whatChanged.compareTo("Property")==0 ){
                            labelStatusResult.setText("Communication Method: "+comboProtocol.getValue());
                        }
                    }
                });
            }
        });        
        
    }
    /**
     * A failure in console.init is only logged. The console state is reset either way, so a failed
     * open does not block the next request.
     */
    private void showConsole(){
        try {
            console.init();
        } catch (Exception ex) {
           Logger.getLogger(UBootFXMLController.class.getName()).log(Level.SEVERE, null, ex);
        }
        application.getModel().ubootPojo32Bit.setConsoleState( false );
    }
    
    public void configureSettings()
    {
        // The combo box holds "UART", "USB" and "UDP", and each picks its own dialog. Matching
        // uses contains, not equality.
        String currentProtocol = comboProtocol.getValue();
        if(currentProtocol.contains(stringUART)){
            configureComSettings();
        }
        else if(currentProtocol.contains(stringUSB))
        {
            configureUSBSettings();
        }
        else if(currentProtocol.contains(stringUDP)){
            configureUDPSettings();
        }
        
        // The flag is cleared after the chosen dialog has been started, whether or not any branch
        // matched.
        application.getModel().ubootPojo32Bit.setConfigurationChangedState(false);
    }
       
    /**
     * Refreshes the model's COM list from the serial driver's attached devices before opening the
     * dialog, so the dialog offers the ports present now. If listing fails, the error is logged
     * and the dialog is not started.
     */
    public void configureComSettings()
    {   
        // Points commsInterface at the serial driver here, before the device list is read.
        commsInterface = jsscDriverInterface;
        PortSettings32bit setting = new PortSettings32bit(this.application);
        try {
            application.device.dfuPojo32Bit.getComList().clear();
  
            String []returnedListAvailable = commsInterface.getAttachedDevices();
            application.device.dfuPojo32Bit.getComList().addAll(Arrays.asList(returnedListAvailable));
  
            setting.start();
        } catch (Exception ex) {
            Logger.getLogger(UBootFXMLController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Works the same way as configureComSettings, but fills the USB device list from the USB
     * driver before its dialog starts.
     */
    private void configureUSBSettings()
    {   
        commsInterface = usbDriverInterface;
        USBSettings32bit setting = new USBSettings32bit(this.application);
        try {
            application.device.usbPojo32Bit.getDeviceList().clear();
  
            String []returnedListAvailable = commsInterface.getAttachedDevices();
            application.device.usbPojo32Bit.getDeviceList().addAll(Arrays.asList(returnedListAvailable));
            
            setting.start();
        } catch (Exception ex) {
            Logger.getLogger(UBootFXMLController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }        

    /**
     * The UDP dialog is started without a device list, and commsInterface is left as it was.
     */
    private void configureUDPSettings()
    {   
        UDPSettings32bit setting = new UDPSettings32bit(this.application);
        try {
            setting.start();
        } catch (Exception ex) {
            Logger.getLogger(UBootFXML32bitController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }        
    
    /**
     * Uses the protocol stored in the model, not the combo value. It clears the label and all
     * three configured flags before opening the dialog, so the label shows "Not Configured" until
     * a dialog sets a flag again.
     */
    @FXML
    void actionConfigure() {
 
        String protocol = this.application.device.ubootPojo32Bit.getProtocolType();
        
        labelConfigStatus.setText(stringNotConfigured);
        // Setting these flags to false fires the configured listeners only for flags that were
        // true, and each of those listeners refreshes the label.
        application.device.dfuPojo32Bit.setConfigured( false );
        application.device.usbPojo32Bit.setConfigured ( false );
        application.device.udpPojo32Bit.setConfigured ( false );
        
        if(protocol.contains(stringUART)){
            configureComSettings();
        }
        else if(protocol.contains(stringUSB))
        {
            configureUSBSettings();
        }
        else if(protocol.contains(stringUDP))
        {
            configureUDPSettings();
        }            
        else{
            // Reached when the model's protocol type contains none of the three names.
            labelStatusResult.setText(
                    "Error Has Occured. Verify Protocol prior to Configuration.");
        }
    }
    
    /**
     * Builds the configuration label from the model's protocol type. The UART and USB branches
     * briefly connect and disconnect their driver. The UDP branch only reads stored values.
     */
    void configureLabelUpdate(){
            String protocol = this.application.device.ubootPojo32Bit.getProtocolType();
            if(protocol.contains(stringUART)){
                try{
                    commsInterface = jsscDriverInterface;
                    commsInterface.setDeviceName( application.device.dfuPojo32Bit.getComPort() );
                    // If connect throws IOException, every assignment below is skipped and the
                    // label at 362 shows the settings the serial driver already held.
                    commsInterface.connect();
                    jsscDriverInterface.setDeviceName( application.device.dfuPojo32Bit.getComPort() );
                    jsscDriverInterface.baudRate = Integer.parseInt( application.device.dfuPojo32Bit.getBaudRate() );
                    jsscDriverInterface.dataBits = Integer.parseInt( application.device.dfuPojo32Bit.getDataBits() );
                    // The model keeps stop bits as text, and "1.5" is stored in the driver under
                    // the code 3.
                    String stopBits = application.device.dfuPojo32Bit.getStopBits();
                    // 3 stands for 1.5 stop bits, as in the serial adapter.
                    jsscDriverInterface.stopBits = stopBits.equals("1.5") ? 3 : Integer.parseInt( stopBits );
                    String readParity = application.device.dfuPojo32Bit.getParity();
                    // Parity is held as text in the model. Any value containing "Enabled" turns
                    // parity on; every other value turns it off.
                    if (readParity.contains("Enabled"))
                    {
                        jsscDriverInterface.setParity( true );
                    } else {
                        jsscDriverInterface.setParity( false );
                    }
                    
                    commsInterface.disconnect();
                    
                } catch( IOException e)
                {
                    // never mind this is local settings not always available
                }

                // The label turns the stop-bit code 3 back into "1.5", so a stored "1.5"
                // round-trips to the same text.
                labelConfigStatus.setText( jsscDriverInterface.getDeviceName() + " @" + jsscDriverInterface.getBaudRate()+ 
                        " DB: " + jsscDriverInterface.getStartBits() +
                        " SB: " + (jsscDriverInterface.getStopBits() == 3 ? "1.5" : jsscDriverInterface.getStopBits()) +
                        " Parity: " + jsscDriverInterface.getParity());
            }
            else if(protocol.contains(stringUSB))
            {
                // The label is set only after a successful connect. If connect throws, the
                // previous text stays.
                try{
                    commsInterface = usbDriverInterface;
                    commsInterface.setDeviceName( application.device.usbPojo32Bit.getUsbDevice() );
                    commsInterface.connect();
                    usbDriverInterface.setDeviceName( application.device.usbPojo32Bit.getUsbDevice() );
                    String capturedDevice = "HID device PID: "+application.device.usbPojo32Bit.getUsbDevice() + " Connected.";
                    labelConfigStatus.setText(capturedDevice);
                    commsInterface.disconnect();
                } catch (IOException e)
                {
                    // device not available; label stays unchanged
                }
            }
            else if(protocol.contains(stringUDP)){
                // No connection is attempted for UDP; the label shows the stored address and port
                // as they are.
                labelConfigStatus.setText("IP Address: " + 
                                          application.device.udpPojo32Bit.getIpAddress()+"     Port: " + 
                                          application.device.udpPojo32Bit.getIpPort());
            }
            else{
                // Reached when the model's protocol type contains none of the three names.
                labelStatusResult.setText("Error Has Occured. Configuration Bad");
            }
       
    }
    
    /**
     * Resets the retry budget and, if a hex file name is set, sizes the progress bar from it
     * before dispatching on the model's protocol type. A protocol matching none of the three names
     * does nothing after the bar is sized.
     */
    @FXML
    void actionProgramDevice() {
        retry_counter = 5;
        String protocol = this.application.device.ubootPojo32Bit.getProtocolType();
        String name = this.application.device.ubootPojo32Bit.getFileName();
        // With no file chosen, an error alert is shown and nothing is connected or programmed.
        if( name == null )
        {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Error Dialog");
            alert.setHeaderText("Hex File Selection");
            alert.setContentText("HEX file not selected. Could not start programming the device.\n"
                    + "Please choose a .hex file from the File Menu Dialog.");

            alert.showAndWait();
            return;
        } else {
            IFileIO fileReader = new TextFileIO(); // we will need this to read the file
            File fp = fileReader.fopen( name );
            // The file size is divided by 40 and truncated, so a 10,020-byte file gives 250 steps.
            progressBarMax = (int)(fp.length()/40L);
            
            if(protocol.contains(stringUART)){
                programSerial();
            }
            else if(protocol.contains(stringUSB))
            {
                programUSB();
            }
            else if(protocol.contains(stringUDP))
            {
                programUDP();
            }            
        }
    }
    
    void programSerial()
    {
        // While ConnectSerial's connection to this port is open (it stays in
        // startupConnectedDeviceMap until handleDisconnect), programSerial returns here without
        // connecting or programming.
        for (String str : application.startupConnectedDeviceMap.keySet()){
            if (application.device.dfuPojo32Bit.getComPort().compareTo( str ) ==0 ){
                // port is already connected; do not create an alias to it
                return;
            }
        }

        // The serial counter starts at 1, unlike UDP's 0, so the first progress event already
        // shows one step.
        progressBarCurrent = 1;
        
        // A failed serial connection stops here; ConnectSerial has already written the failure to
        // the status label.
        if( !ConnectSerial() ){
            return;
        }
        // A single bootload command, bound to the model, is run by the MVController that
        // ConnectSerial just installed.
        ArrayList<ICommand> commands = new ArrayList<ICommand>();
        // make the command
        BootloadDFUFED32bit bootload = new BootloadDFUFED32bit();
        // tell command about the model and/or model controller
        bootload.setDataModel( application.getModel() );
        // add the new command to the list of commands
        commands.add(bootload);
        //execute the commands
        application.mvcController.execute(commands);
    }

    /**
     * Skips programming when the selected USB device is already a key in
     * startupConnectedDeviceMap, the same check programSerial makes for COM ports.
     */
    void programUSB()
    {
        for (String str : application.startupConnectedDeviceMap.keySet()){
            if (application.device.usbPojo32Bit.getUsbDevice().compareTo( str ) ==0 ){
                // device is already connected; do not create an alias to it
                return;
            }
        }

        progressBarCurrent = 1;
        
        // ConnectUSB returns nothing, so the command list below is built and executed whatever the
        // outcome of the connect.
        ConnectUSB();
        ArrayList<ICommand> commands = new ArrayList<ICommand>();
        // make the command
        BootloadUSBDFUFED32bit bootload = new BootloadUSBDFUFED32bit();
        // tell command about the model and/or model controller
        bootload.setDataModel( application.getModel() );
        // add the new command to the list of commands
        commands.add(bootload);
        //execute the commands
        application.mvcController.execute(commands);
    }   
    
    /**
     * Also called by Failure for each retry, so each attempt reconnects, installs a fresh
     * MVController and handlers, and restarts the progress count at 0.
     */
    void programUDP()
    {
        // The button stays hidden until Success runs, or until Failure runs with no retries left.
        buttonProgramDevice.setVisible(false);//hide button to limit reattempts until the program is done or final failure.
        progressBarCurrent = 0;
        
        ConnectUDP();
        ArrayList<ICommand> commands = new ArrayList<ICommand>();
        // make the command
        BootloadDFUFED32bit bootload = new BootloadDFUFED32bit();
        // tell command about the model and/or model controller
        bootload.setDataModel( application.getModel() );
        // add the new command to the list of commands
        commands.add(bootload);
        //execute the commands
        application.mvcController.execute(commands);
    }  
    
    /**
     * This connects over serial and records the port as connected. It installs a new MVController
     * with Success and Failure handlers, then gives the model this driver. On IOException it shows
     * the failure and returns false, so nothing is programmed.
     */
    public boolean ConnectSerial(){
        commsInterface = jsscDriverInterface;
        System.out.println("Trying to Connect: " + application.device.dfuPojo32Bit.getComPort() );
        try {
            commsInterface.connect();
            // This map entry, keyed by port name, is what programSerial checks to refuse a second
            // connection to the same port.
            application.startupConnectedDeviceMap.put(application.device.dfuPojo32Bit.getComPort(), jsscDriverInterface);            
            // A new MVController is installed on every connect, and the two handlers below are
            // attached to that new instance.
            application.injectController(new MVController());        
            application.setDeviceName( application.device.dfuPojo32Bit.getComPort() );
            
            application.mvcController.afterFailure( new Failure(application.getModel()) );
            application.mvcController.afterSuccess( new Success (application.getModel()) );
            
            // The model receives the driver only after the controller and handlers are in place,
            // so programming started next runs over this connection.
            application.injectModelCommunicationInterface(jsscDriverInterface);
        }
        catch (IOException ex) {
            System.out.println("Device Creation Failed\n");
            labelStatusResult.setText("Device Creation Failed");
            return false;
        }
        return true;
    }

    /**
     * Takes the address and port from the model; the port text is parsed as an integer. On
     * IOException only a console message is printed, and the status label is not changed.
     */
    public void ConnectUDP(){
        commsInterface = udpDriverInterface;
        udpDriverInterface.setIpAddress( application.device.udpPojo32Bit.getIpAddress());
        udpDriverInterface.setPort( Integer.parseInt( application.device.udpPojo32Bit.getIpPort()) );
        System.out.println("Trying to Connect: " + application.device.udpPojo32Bit.getIpAddress() );
        try {
            commsInterface.connect();
            // The UDP connection is registered under its IP address, so handleDisconnect can later
            // remove it by its driver value.
            application.startupConnectedDeviceMap.put(application.device.udpPojo32Bit.getIpAddress(), udpDriverInterface);            
            application.injectController(new MVController());        
            application.setDeviceName( application.device.udpPojo32Bit.getIpAddress() );

            application.mvcController.afterFailure(new Failure(application.getModel()));
            application.mvcController.afterSuccess( new Success (application.getModel()) );
            
            application.injectModelCommunicationInterface(udpDriverInterface);
        }
        catch (IOException ex) {
            System.out.println("Device Creation Failed\n");
        }
    }

    /**
     * Works the same way as ConnectSerial, keyed by the USB device name, except that a failed
     * connect is only printed and nothing is returned.
     */
    public void ConnectUSB(){
        commsInterface = usbDriverInterface;
        System.out.println("Trying to Connect: " + application.device.usbPojo32Bit.getUsbDevice() );
        try {
            commsInterface.connect();
            application.startupConnectedDeviceMap.put(application.device.usbPojo32Bit.getUsbDevice(), usbDriverInterface);            
            application.injectController(new MVController());
            application.setDeviceName( application.device.usbPojo32Bit.getUsbDevice() );
            
            application.mvcController.afterFailure(new Failure(application.getModel()));
            application.mvcController.afterSuccess( new Success (application.getModel()) );
            application.injectModelCommunicationInterface(usbDriverInterface);
        }
        catch (IOException ex) {
            System.out.println("Device Creation Failed\n");
        }
    }

    
    /**
     * This disconnects whichever driver commsInterface was last pointed at and takes it out of
     * startupConnectedDeviceMap.
     */
    void handleDisconnect( IDeviceModel dev ){
        // The message always names the COM port from the model, whatever protocol was used.
        System.out.print("Trying to Disconnect: " + application.device.dfuPojo32Bit.getComPort() );    
        // Removing through the values view drops one map entry whose value is this driver,
        // whatever key it was stored under.
        application.startupConnectedDeviceMap.values().remove(commsInterface);
        try {
            // A failed disconnect is only reported on standard error; the map entry has already
            // been removed.
            commsInterface.disconnect();
        } catch (IOException ex) {
            System.err.println("Device Destruction Failed");
        }
    }
    
   /**
    * Registered with the MVController through afterSuccess. It resets the bar, disconnects the
    * current driver, then fills the bar and shows the program button again.
    */
   class Success implements EventHandler {

        IDeviceModel dev = null;
        
        public Success(IDeviceModel dev)
        {
            this.dev = dev;
        }
        
        @Override
        public void handle(Event event) {
            //force progress bar update this is the only way we get back here
            
            UBootFXML32bitController.this.progressBar.setProgress( 0.0 );
        
            handleDisconnect(this.dev);
            UBootFXML32bitController.this.progressBar.setProgress( 1.0 );
            UBootFXML32bitController.this.labelStatusResult.
                    setText("Disconnected after Programming was Successful.");
            buttonProgramDevice.setVisible(true);
        }  
    }

    /**
     * Registered with the MVController through afterFailure. It empties the bar, disconnects the
     * current driver and reports the failure, then either retries or restores the program button.
     */
    class Failure implements EventHandler {

        IDeviceModel dev = null;
        public Failure(IDeviceModel dev)
        {
            this.dev = dev;
        }
        
        @Override
        public void handle(Event event) {
            //force progress bar update this is the only way we get back here
            
            UBootFXML32bitController.this.progressBar.setProgress( 0.0 );
        
            handleDisconnect(this.dev);
            UBootFXML32bitController.this.progressBar.setProgress( 0.0 );
            UBootFXML32bitController.this.labelStatusResult.
                    setText("Disconnected after Programming Failed.");
            // While retry_counter is above zero, each failure takes one off and starts programUDP
            // again. With the 5 set in actionProgramDevice, that allows up to five more attempts
            // after the first. The button comes back only when no retry is started.
            if( UBootFXML32bitController.this.retry_counter > 0 ) {
                UBootFXML32bitController.this.retry_counter--;
                // programUDP hides the button again and installs new handlers, so the next failure
                // comes back to a fresh Failure instance that reads the same shared retry_counter.
                programUDP();
            } else {
                buttonProgramDevice.setVisible(true);
            }
        }  
    }
    
}
