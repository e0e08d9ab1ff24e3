/*
 * Drives the 8-bit bootloader window. initialize binds the protocol, architecture and option
 * combos and eight hex fields to the shared model's ubootPojo, and listens to the pojo's console,
 * settings and configured flags, so menu items and dialogs reach this controller only through
 * those flags. actionProgramDevice checks the hex file, sizes the progress bar from the file
 * length, opens a UART or an HID-backed I2C driver, stores it in commsInterface, installs a fresh
 * MVController with Success and Failure handlers and runs one bootload command. Model events are
 * moved onto the GUI thread with Platform.runLater before they touch controls, and both handlers
 * end the run by disconnecting commsInterface.
 */
package unified.bootloader8bit;

import I2CSettings.I2CSettings;

import com.microchip.core.util.HexOnlyValidator;
import com.microchip.core.util.HexString;
import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.factory.CommunicationsFactory;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;
import com.microchip.scf.uart.UARTCommunicationsInterface;

import commands.BootloadDFUFED;
import commands.BootloadI2CDFUFED;
import commands.ICommand;

import console.Console;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.function.Consumer;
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
import javafx.scene.control.TextField;

import observers.ALoraObserver;

import portSettings.PortSettings;

import fileio.HexFileIO;

import toplevel.JavaFXTextFieldChangeListener;

import unified.bootloader.model.IDeviceModel;
import unified.bootloader.model.UBootModel;

/**
 * Controller for the 8-bit bootloader window. It picks a transport (UART or I2C), keeps the
 * settings label in step with the model, holds the device values the bootloads read, and runs a
 * bootload command with progress, success and failure handling.
 */
public class UBootFXMLController implements Initializable {

    /**
     * commsInterface is the driver connected for the current programming run, the one the
     * handlers disconnect.
     */
    UBoot application;
    /**
     * It is assigned only after connect returns without an exception, so a failed open leaves it
     * null and handleDisconnect then does nothing.
     */
    CommunicationsInterface commsInterface;

    /**
     * The UBoot object is passed in before the FXML is loaded, so initialize can already read
     * application.device and its pojos.
     */
    public UBootFXMLController(UBoot application) {
        this.application = application;
    }

    @FXML    private Label labelConfig;
    @FXML    private Label labelProtocol;
    @FXML    private Label labelSettings;
    @FXML    private Label labelStatus;
    @FXML    private Label labelStatusResult;
    @FXML    private Label labelConfigStatus;//UART I2C Configuration Status

    @FXML    private ComboBox<String> comboProtocol;
    @FXML    private ComboBox<String> comboArchitecture;
    @FXML    private ComboBox<String> comboProgramEEData;
    @FXML    private ComboBox<String> comboProgramConfigWords;

    @FXML    private TextField fieldProgramMemorySize;
    @FXML    private TextField fieldBootloaderOffset;
    @FXML    private TextField fieldEraseRowSize;
    @FXML    private TextField fieldWriteBlockSize;
    @FXML    private TextField fieldEepromOffset;
    @FXML    private TextField fieldEepromSize;
    @FXML    private TextField fieldConfigOffset;
    @FXML    private TextField fieldConfigSize;

    /**
     * These strings are both the combo items and the text that openSettings, configureLabelUpdate
     * and actionProgramDevice match with contains, so renaming one changes which branch is taken.
     */
    private final String stringUART = "UART";
    private final String stringI2C = "I2C";
    private final String stringEnabled = "Enabled";
    private final String stringDisabled = "Disabled";
    private final String stringNotConfigured = "Not Configured";

    @FXML    private Button buttonSettingsConfig;
    @FXML    private Button buttonProgramDevice;

    @FXML    private ProgressBar   progressBar;

    /**
     * progressBarMax is recomputed for each run from the hex file size, progressBarCurrent counts
     * "Progress" events from 1, and progressBarStart is the value the bar is reset to.
     */
    int progressBarMax = 100;
    int progressBarCurrent = 1;
    int progressBarStart = 0;

    /**
     * Fetched once in initialize and reused each time the console flag turns true.
     */
    Console console = null;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The pojo is set to UART here because the combo's listener does not exist yet, so the
        // select below would not reach the pojo.
        application.device.ubootPojo.setProtocolType(stringUART);
        labelStatusResult.setText("Communication Method: UART");
        progressBar.setProgress(progressBarStart);
        labelConfigStatus.setText(stringNotConfigured);

        //this sets the combo box settings for port selection
        comboProtocol.getItems().addAll(stringUART, stringI2C);
        comboProtocol.getSelectionModel().select(stringUART);

        // The listener is added after the initial select, so selecting "UART" at startup does not
        // mark the protocol as changed.
        comboProtocol.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
                     @Override
                     public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                         // The selected item can become null, for example when the selection is
                         // cleared; that case leaves the pojo unchanged.
                         if(newValue != null) {
                            application.device.ubootPojo.setProtocolType(newValue);
                            application.device.ubootPojo.setProtocolChanged( true );
                            // Configured flags belong to each protocol, so switching to I2C while
                            // only UART is configured shows "Not Configured".
                            configureLabelUpdate();
                            System.out.println( application.device.ubootPojo.getProtocolType() + " Protocol Selected");
                         }
                     }
                 });

        // Device values: each combo starts at the pojo's value and writes its choice back.
        comboArchitecture.getItems().addAll("PIC16", "PIC18");
        comboArchitecture.getSelectionModel().select(application.device.ubootPojo.getDeviceArchitecture());
        // Each value listener is attached after the initial select, so only later choices are
        // written back to the pojo.
        comboArchitecture.valueProperty().addListener((observable, oldValue, newValue) ->
                application.device.ubootPojo.setDeviceArchitecture(newValue));
        comboProgramEEData.getItems().addAll(stringEnabled, stringDisabled);
        comboProgramEEData.getSelectionModel().select(application.device.ubootPojo.getProgramEEData());
        comboProgramEEData.valueProperty().addListener((observable, oldValue, newValue) ->
                application.device.ubootPojo.setProgramEEData(newValue));
        comboProgramConfigWords.getItems().addAll(stringEnabled, stringDisabled);
        comboProgramConfigWords.getSelectionModel().select(application.device.ubootPojo.getProgramConfigurationWords());
        comboProgramConfigWords.valueProperty().addListener((observable, oldValue, newValue) ->
                application.device.ubootPojo.setProgramConfigurationWords(newValue));

        // One validator instance, set to a 32-bit limit, checks all eight fields.
        HexOnlyValidator hexOnlyValidator = new HexOnlyValidator();
        hexOnlyValidator.setMaxBitCount(32);
        // hexField pairs each field with a pojo getter for its starting text and a setter for
        // valid edits.
        hexField(fieldProgramMemorySize, hexOnlyValidator, application.device.ubootPojo.getProgramMemorySize(), application.device.ubootPojo::setProgramMemorySize);
        hexField(fieldBootloaderOffset, hexOnlyValidator, application.device.ubootPojo.getBootloaderOffset(), application.device.ubootPojo::setBootloaderOffset);
        hexField(fieldEraseRowSize, hexOnlyValidator, application.device.ubootPojo.getByteAlignedEraseRowSize(), application.device.ubootPojo::setByteAlignedEraseRowSize);
        hexField(fieldWriteBlockSize, hexOnlyValidator, application.device.ubootPojo.getWriteBlockSize(), application.device.ubootPojo::setWriteBlockSize);
        hexField(fieldEepromOffset, hexOnlyValidator, application.device.ubootPojo.getByteAlignedeepromMemoryOffset(), application.device.ubootPojo::setByteAlignedeepromMemoryOffset);
        hexField(fieldEepromSize, hexOnlyValidator, application.device.ubootPojo.getSetbyteAlignedeepromSize(), application.device.ubootPojo::setSetbyteAlignedeepromSize);
        hexField(fieldConfigOffset, hexOnlyValidator, application.device.ubootPojo.getByteAlignedConfigMemoryOffset(), application.device.ubootPojo::setByteAlignedConfigMemoryOffset);
        hexField(fieldConfigSize, hexOnlyValidator, application.device.ubootPojo.getSetbyteAlignedConfigSize(), application.device.ubootPojo::setSetbyteAlignedConfigSize);

        // The value is read again from the property rather than from newValue; only a change to
        // true opens the console, and showConsole sets it back to false so the next menu click is
        // again a change.
        application.getModel().ubootPojo.getConsoleState().addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if(application.getModel().ubootPojo.getConsoleState().getValue()==true){
                  showConsole();
                }

            } //end changed
        });
        // The console is created before any menu action can set the console flag.
        console = Console.getConsole( application );

        application.getModel().ubootPojo.getConfigurationChangedState().
                addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Only a change to true opens the settings dialog.
                if(application.getModel().ubootPojo.getConfigurationChangedState().getValue()==true){
                  configureSettings();
                }

            } //end changed
        });

        // openSettings clears this flag before a dialog opens, so the dialog setting it to true
        // fires this and rebuilds the label.
        application.getModel().
                dfuPojo.getConfigured().addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                configureLabelUpdate();

            } //end changed
        });

        application.getModel().
                i2cPojo.getConfigured().addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                configureLabelUpdate();

            } //end changed
        });

     // Each "Progress" event advances the bar by one step. For example, with progressBarMax 10,
     // the first event shows 1/10 = 0.1, raises the counter to 2 and labels "Programming Device
     // 2".
     application.device.addConsolePropertyChangeListener(new ALoraObserver<UBootModel>() {
            @Override
            public void handleEvent(UBootModel value, String whatChanged) {
                //Definite Invoke Later needed here to move Controller operation to GUI Thread
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if( whatChanged.compareTo("Progress")==0 ){
                            // Both operands are cast to double; integer division would give 0
                            // until the last step.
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

        // A "Property" event shows the protocol currently chosen in the combo.
        application.device.addPropertyChangeListener(new ALoraObserver<UBootModel>() {
            @Override
            public void handleEvent(UBootModel value, String whatChanged) {
                //Definite Invoke Later needed here to move Controller operation to GUI Thread
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // compareTo returning 0 means the event name matches exactly; any other
                        // name is ignored.
                        if( whatChanged.compareTo("Property")==0 ){
                            labelStatusResult.setText("Communication Method: "+comboProtocol.getValue());
                        }
                    }
                });
            }
        });

    }

    /**
     * Valid "0x" hex text turns the field blue and, while updateValueFlag is set, is stored in its
     * normal form through setter. Invalid text turns the field red and blinks it. The listener is
     * attached before the stored value is written, so that value is validated too.
     */
    private void hexField(TextField field, HexOnlyValidator hexOnlyValidator, String value, Consumer<String> setter) {
        // validator, animation, textField and device are not declared here; they come from
        // JavaFXTextFieldChangeListener.
        JavaFXTextFieldChangeListener<UBootModel> listener = new JavaFXTextFieldChangeListener<UBootModel>(field, application.device) {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    // validate gives the text in its normal form, or null when it is not accepted.
                    String validatedValue = validator.validate(newValue);
                    if (validatedValue != null) {
                        // Stopping the animation ends any blinking left from earlier invalid text.
                        animation.stop();
                        textField.setStyle("-fx-text-inner-color: blue; -fx-border-color: blue; -fx-opacity: 1.0");
                        // While updateValueFlag is false, valid text only changes colour and the
                        // pojo keeps its value.
                        if(device.updateValueFlag)
                            setter.accept(validatedValue);
                    } else {
                        textField.setStyle("-fx-text-inner-color: red; -fx-border-color: red; -fx-background-color: lightpink");
                        animation.playFromStart();
                    }
                }
            }
        };
        // The validator is set before the listener is attached and before setText, so the very
        // first change is already checked.
        listener.setValidator(hexOnlyValidator);
        field.textProperty().addListener(listener);
        field.setText(value);
    }

    private void showConsole(){
        try {
            // Errors from init are logged, and the flag below is still reset, so the menu item can
            // try again.
            console.init();
        } catch (Exception ex) {
           Logger.getLogger(UBootFXMLController.class.getName()).log(Level.SEVERE, null, ex);
        }
        application.getModel().ubootPojo.setConsoleState( false );
    }

    /**
     * Called from the settings-flag listener; it uses the combo's value, which the protocol
     * listener keeps equal to the pojo's protocol.
     */
    public void configureSettings()
    {
        openSettings(comboProtocol.getValue());

        // Resetting the flag lets the next "Communication Settings" click change it to true again
        // and fire the listener.
        application.getModel().ubootPojo.setConfigurationChangedState(false);
    }

    @FXML
    void actionConfigure() {
        // The button reads the protocol from the pojo; the combo listener keeps it in step with
        // the selection.
        openSettings(application.device.ubootPojo.getProtocolType());
    }

    /**
     * Both configured flags are cleared before the settings dialog opens, so its Apply changes
     * the flag and the label is rebuilt.
     */
    private void openSettings(String protocol) {
        labelConfigStatus.setText(stringNotConfigured);
        application.device.dfuPojo.setConfigured( false );
        application.device.i2cPojo.setConfigured( false );

        // contains is used rather than equals; with the two combo items, "UART" and "I2C", each
        // selects its own branch.
        if(protocol.contains(stringUART)){
            configureComSettings();
        }
        else if(protocol.contains(stringI2C)){
            configureI2CSettings();
        }
        else{
            // Reached only when the protocol contains neither string; no dialog opens.
            labelStatusResult.setText(
                    "Error Has Occured. Verify Protocol prior to Configuration.");
        }
    }

    public void configureComSettings()
    {
        try {
            // The list is cleared before the query, so if listing ports throws, the dialog still
            // opens, with an empty list.
            application.device.dfuPojo.getComList().clear();
            String []returnedListAvailable = CommunicationsFactory.getSerialService().getAttachedDevices();
            application.device.dfuPojo.getComList().addAll(Arrays.asList(returnedListAvailable));
        } catch (Exception ex) {
            Logger.getLogger(UBootFXMLController.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            // The dialog gets the whole program object and reads and writes the model's dfuPojo
            // through it.
            new PortSettings(this.application).start();
        } catch (Exception ex) {
            Logger.getLogger(UBootFXMLController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void configureI2CSettings()
    {
        try {
            // Same order as for UART: clear, query the HID service, then open the dialog whatever
            // the query did.
            application.device.i2cPojo.getDeviceList().clear();
            String []returnedListAvailable = CommunicationsFactory.getUSBService("HID").getAttachedDevices();
            application.device.i2cPojo.getDeviceList().addAll(Arrays.asList(returnedListAvailable));
        } catch (Exception | LinkageError ex) {
            // A missing HID library or driver leaves the list empty; the dialog still opens.
            Logger.getLogger(UBootFXMLController.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            new I2CSettings(this.application).start();
        } catch (Exception ex) {
            Logger.getLogger(UBootFXMLController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * A protocol's settings are shown only when that protocol's own flag is set. For example,
     * protocol I2C with dfuPojo configured but i2cPojo not gives "Not Configured".
     */
    void configureLabelUpdate(){
        String protocol = this.application.device.ubootPojo.getProtocolType();
        if(protocol.contains(stringUART) && application.device.dfuPojo.getConfigured().get()){
            labelConfigStatus.setText("COM: " + application.device.dfuPojo.getComPort() +
                    " @" + application.device.dfuPojo.getBaudRate() +
                    " DB: " + application.device.dfuPojo.getDataBits() +
                    " SB: " + application.device.dfuPojo.getStopBits() +
                    " Parity: " + application.device.dfuPojo.getParity());
        }
        else if(protocol.contains(stringI2C) && application.device.i2cPojo.getConfigured().get()){
            labelConfigStatus.setText("Device: " + application.device.i2cPojo.getDeviceSelected() +
                    " Address: " + application.device.i2cPojo.getDeviceAddress() +
                    " Bit Rate: " + application.device.i2cPojo.getDeviceBitRate());
        }
        else{
            labelConfigStatus.setText(stringNotConfigured);
        }
    }

    @FXML
    void actionProgramDevice() {
        String protocol = this.application.device.ubootPojo.getProtocolType();
        // A null file name means nothing was chosen from the File menu; the alert blocks until
        // closed and no run starts.
        String name = this.application.device.ubootPojo.getFileName();
        if( name == null )
        {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Error Dialog");
            alert.setHeaderText("Hex File Selection");
            alert.setContentText("HEX file not selected. Could not start programming the device.\n"
                    + "Please choose a .hex file from the File Menu Dialog.");

            alert.showAndWait();
            return;
        }
        // The null check below treats a null result from fopen as a file that could not be opened.
        File fp = new HexFileIO().fopen( name );
        if( fp == null ){
            labelStatusResult.setText("HEX file could not be read: " + name);
            return;
        }
        // One progress step is counted per 40 bytes of the file, at least one.
        progressBarMax = Math.max(1, (int)(fp.length()/40L));
        // The counter is reset so a second run starts the bar from the beginning.
        progressBarCurrent = 1;
        progressBar.setProgress(progressBarStart);
        // Cleared before the new driver is opened, so a failed open leaves nothing for
        // handleDisconnect.
        commsInterface = null;

        // A protocol containing neither string starts nothing.
        if(protocol.contains(stringUART)){
            programSerial();
        }
        else if(protocol.contains(stringI2C)){
            programI2C();
        }
    }

    void programSerial()
    {
        UARTCommunicationsInterface uart;
        System.out.println("Trying to Connect: " + application.device.dfuPojo.getComPort() );
        try {
            uart = CommunicationsFactory.getSerialService();
            uart.setDeviceName( application.device.dfuPojo.getComPort() );
            // The pojo holds the settings as strings; a non-numeric value makes parseInt throw
            // NumberFormatException, which the RuntimeException catch below handles.
            uart.setBaudRate( Integer.parseInt( application.device.dfuPojo.getBaudRate() ) );
            // The data bits go through setStartBits; getStartBits reports them.
            uart.setStartBits( Integer.parseInt( application.device.dfuPojo.getDataBits() ) );
            String stopBits = application.device.dfuPojo.getStopBits();
            // 3 stands for 1.5 stop bits.
            uart.setStopBits( stopBits.equals("1.5") ? 3 : Integer.parseInt( stopBits ) );
            uart.setParity( application.device.dfuPojo.getParity().contains("Enabled") );
            uart.setTimeOut(5000);
            uart.connect();
        }
        catch (IOException | RuntimeException ex) {
            // On failure no controller is installed and no command runs; commsInterface is still
            // null.
            System.out.println("Device Creation Failed\n");
            labelStatusResult.setText("Device Creation Failed");
            return;
        }
        commsInterface = uart;
        // connected runs before execute, so the new MVController already has both handlers when
        // the command starts.
        connected( application.device.dfuPojo.getComPort() );

        BootloadDFUFED bootload = new BootloadDFUFED();
        bootload.setDataModel( application.getModel() );
        execute(bootload);
    }

    /**
     * The I2C library runs over the USB HID bridge; the USB driver is the one disconnected after
     * the run.
     */
    void programI2C()
    {
        // Order matters: the USB driver is connected and stored in commsInterface first, so any
        // failure after that point is followed by handleDisconnect, which closes it.
        I2CSoftwareLibraryCommunicationsInterface i2c;
        System.out.println("Trying to Connect: " + application.device.i2cPojo.getDeviceSelected() );
        try {
            CommunicationsInterface usb = CommunicationsFactory.getUSBService("HID");
            usb.setDeviceName( application.device.i2cPojo.getDeviceSelected() );
            usb.connect();
            commsInterface = usb;
            i2c = CommunicationsFactory.getI2CService();
            i2c.setLowerLevelCommunicationsInterface( usb );
            // The address is "0x" hex and the bit rate decimal or "0x" hex, as the dialog takes them.
            i2c.setI2CAddress( (byte) Integer.parseInt( HexString.getDecimalString( application.device.i2cPojo.getDeviceAddress() ) ) );
        }
        catch (IOException | RuntimeException ex) {
            System.out.println("Device Creation Failed\n");
            labelStatusResult.setText("Device Creation Failed");
            handleDisconnect( application.getModel() );
            return;
        }
        try {
            // The parsed rate is divided by 1000 in integer arithmetic; for example, 100000
            // becomes 100.
            i2c.setBitrate( Integer.parseInt( HexString.getDecimalString( application.device.i2cPojo.getDeviceBitRate() ) ) / 1000 );
        }
        catch (IOException | RuntimeException ex) {
            // setBitrate always ends in an IOException; only its message tells success.
            if( ex.getMessage() == null || !ex.getMessage().contains("Succeeded") ){
                labelStatusResult.setText("Setting the I2C Bit Rate Failed: " + ex.getMessage());
                handleDisconnect( application.getModel() );
                return;
            }
        }
        // The model gets the I2C interface here, and in connected below it gets commsInterface,
        // the USB driver, so it holds both.
        application.device.setI2CCommunicationInterface( i2c );
        connected( application.device.i2cPojo.getDeviceSelected() );

        BootloadI2CDFUFED bootload = new BootloadI2CDFUFED();
        bootload.setDataModel( application.getModel() );
        execute(bootload);
    }

    /**
     * This installs a new MVController with Success and Failure handlers, then gives the model the
     * connected driver.
     */
    private void connected(String deviceName){
        // A new controller is made for each run, so the handlers registered below are the only
        // ones it holds and earlier runs' handlers are not called again.
        application.injectController(new MVController());
        application.setDeviceName( deviceName );

        application.mvcController.afterFailure( new Failure(application.getModel()) );
        application.mvcController.afterSuccess( new Success (application.getModel()) );

        // For I2C this passes the USB driver, not the I2C interface.
        application.injectModelCommunicationInterface(commsInterface);
    }

    /**
     * The single-list overload is used, so the command's end is reported only to the handlers that
     * connected registered.
     */
    private void execute(ICommand bootload){
        ArrayList<ICommand> commands = new ArrayList<ICommand>();
        commands.add(bootload);
        application.mvcController.execute(commands);
    }

    /**
     * This disconnects the driver of the current run, if one was connected.
     */
    void handleDisconnect( IDeviceModel dev ){
        // Null means no driver was connected for the current run.
        if( commsInterface == null ){
            return;
        }
        System.out.println("Trying to Disconnect: " + commsInterface.getDeviceName() );
        try {
            // If disconnect throws, the error is only printed; commsInterface keeps the driver
            // until the next actionProgramDevice clears it.
            commsInterface.disconnect();
        } catch (IOException ex) {
            System.err.println("Device Destruction Failed");
        }
    }

   /**
    * This runs after a successful programming run. It disconnects and fills the bar.
    */
   class Success implements EventHandler {

        /**
         * The model is passed on to handleDisconnect; the driver that is closed is the one in
         * commsInterface.
         */
        IDeviceModel dev = null;

        public Success(IDeviceModel dev)
        {
            this.dev = dev;
        }

        @Override
        public void handle(Event event) {
            UBootFXMLController.this.progressBar.setProgress( 0.0 );

            handleDisconnect(this.dev);
            // The bar is filled only after the disconnect call returns.
            UBootFXMLController.this.progressBar.setProgress( 1.0 );
            UBootFXMLController.this.labelStatusResult.
                    setText("Disconnected after Programming was Successful.");
        }
    }

    /**
     * This runs after a failed programming run. It disconnects and empties the bar.
     */
    class Failure implements EventHandler {

        IDeviceModel dev = null;
        public Failure(IDeviceModel dev)
        {
            this.dev = dev;
        }

        @Override
        public void handle(Event event) {
            UBootFXMLController.this.progressBar.setProgress( 0.0 );

            handleDisconnect(this.dev);
            UBootFXMLController.this.progressBar.setProgress( 0.0 );
            // This text is set even when no driver was connected.
            UBootFXMLController.this.labelStatusResult.
                    setText("Disconnected after Programming Failed.");
        }
    }

}
