/*
 * Backs the UDP settings form. initialize fills the address and port fields from the model's UDP
 * pojo, or with defaults. It also attaches to each field a listener that validates every edit,
 * colours or blinks the field, and, while updateValueFlag is set, writes the validated text
 * straight into the same pojo. Apply validates both fields again and, only when both pass, stores
 * them, marks the settings configured and closes the dialog. application.application.device and
 * getModel() return one model object, so the listeners and Apply write to the same pojo.
 */
package udpSettings;

import com.microchip.core.util.HexValidator;
import com.microchip.core.util.IPValidator;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import toplevel.JavaFXTextFieldChangeListener;

import unified.bootloader.model32bit.UBootModel32bit;

public class UDPSettingsFXMLController32bit implements Initializable {

    UDPSettings32bit application;
    @FXML
    private Label udpIpAddress;

    @FXML
    private Label udpIpPort;

    @FXML
    private TextField textIpAddress;

    @FXML
    private TextField textIpPort;

    @FXML
    private Button buttonApplySettings;
    /**
     * These are used only when the pojo holds an empty string.
     */
    final String mcp2221DefaultIp = "192.168.50.2";
    final String mcp2221DefaultPort = "6234";
    /**
     * Records the listener attached to each field; actionConfigureIP needs it to detach the
     * address listener it replaces.
     */
    Map<TextField, JavaFXTextFieldChangeListener<UBootModel32bit>> changeListener = new HashMap<>();
    private final IPValidator ipValidator = new IPValidator ();
    private final HexValidator validatorHex16 = new HexValidator ();
    public UDPSettingsFXMLController32bit(UDPSettings32bit application) 
    {
        this.application = application;
    }
    @Override
    public void initialize(URL url, ResourceBundle rb) 
    {
        // This is set before any port text is validated, by either the port listener or Apply.
        validatorHex16.setValidCount (16);
        
        // A stored address is placed before its listener is attached, so it is shown without being
        // validated, restyled or written back.
        if(!application.application.getModel().udpPojo32Bit.getIpAddress().equals(""))
        {
                textIpAddress.setText(application.application.getModel().udpPojo32Bit.getIpAddress());
        }
        // The variable is raw-typed and is reused for the port listener below, so the map is the
        // only place that keeps this address listener.
        JavaFXTextFieldChangeListener listener = new JavaFXTextFieldChangeListener<UBootModel32bit>(textIpAddress,application.application.device)
        {
             @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) 
            {
                // A null value is ignored, leaving both the style and the pojo unchanged.
                if (newValue == null)
                return;
                String s = validator.validate (newValue);

                // validate returns the accepted form of the text, or null when it rejects it; the
                // returned form, not the raw text, is what gets stored.
                if (s != null)
                {
                    // stop() does not run the blink's onFinished handler, so the -fx-opacity in
                    // this style is what sets full opacity again.
                    animation.stop();
                    textField.setStyle ("-fx-text-inner-color: blue; -fx-border-color: blue; -fx-opacity: 1.0");
                    // While the flag is cleared, valid edits only restyle the field, and the pojo
                    // keeps its value until Apply.
                    if(device.updateValueFlag)
                    {
                        device.udpPojo32Bit.setIpAddress(s);
                    }
                }
                else
                {
                    // The pojo keeps the last valid value, and playFromStart restarts the blink on
                    // every rejected edit.
                    textField.setStyle ("-fx-text-inner-color: red; -fx-border-color: red; -fx-background-color: lightpink");
                    animation.playFromStart();
                }
            }
        };
        listener.setValidator(ipValidator);
        changeListener.put (textIpAddress, listener);
        textIpAddress.textProperty().addListener(listener);
        
        // Like the address, a stored port is placed before its listener is attached.
        if(!application.application.getModel().udpPojo32Bit.getIpPort().equals(""))
        {
                textIpPort.setText(application.application.getModel().udpPojo32Bit.getIpPort());
        }
        // The default address is set after the listener is attached, so unlike a stored address it
        // is validated and, while updateValueFlag is set, written into the pojo.
        if(application.application.getModel().udpPojo32Bit.getIpAddress().equals(""))
        {
                textIpAddress.setText(mcp2221DefaultIp);
        }
        // This listener mirrors the address listener but writes setIpPort.
        listener = new JavaFXTextFieldChangeListener<UBootModel32bit>(textIpPort,application.application.device)
        {
             @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) 
            {
                if (newValue == null)
                return;
                String s = validator.validate (newValue);

                if (s != null)
                {
                    animation.stop();
                    textField.setStyle ("-fx-text-inner-color: blue; -fx-border-color: blue; -fx-opacity: 1.0");
                    if(device.updateValueFlag)
                    {
                        device.udpPojo32Bit.setIpPort(s);
                    }
                }
                else
                {
                    textField.setStyle ("-fx-text-inner-color: red; -fx-border-color: red; -fx-background-color: lightpink");
                    animation.playFromStart();
                }
            }
        };
        // The stored port is validatorHex16's returned form of the text.
        listener.setValidator(validatorHex16);
        changeListener.put (textIpPort, listener);
        textIpPort.textProperty().addListener(listener);
        // The default applies only when no port is stored. Because the listener is already
        // attached, the value passes through validation.
        if(application.application.getModel().udpPojo32Bit.getIpPort().equals(""))
        {
                textIpPort.setText(mcp2221DefaultPort);
        }
    }

    @FXML
    void actionApplySettings(ActionEvent event) 
    {
        // Apply stores the validated forms; while either field is marked invalid the dialog stays
        // open.
        String address = ipValidator.validate(textIpAddress.getText());
        String port = validatorHex16.validate(textIpPort.getText());
        if (address == null || port == null)
        {
            return;
        }
        // This is reached only when both fields validate. setConfigured(true) notifies listeners
        // of the configured property only if it was false before.
        application.application.getModel().udpPojo32Bit.setIpAddress(address);
        application.application.getModel().udpPojo32Bit.setIpPort(port);
        application.application.getModel().udpPojo32Bit.setConfigured(true);
        // Values the field listeners already wrote stay in the pojo even if the dialog is closed
        // without Apply; only Apply sets the configured flag.
        application.dialogStage.close();
    }

    @FXML
    void actionConfigureIP(ActionEvent event) 
    {
        // Each call replaces the address field's listener with a new one; the map keeps the one
        // attached.
        JavaFXTextFieldChangeListener<UBootModel32bit> listener = new JavaFXTextFieldChangeListener<UBootModel32bit> (textIpAddress,application.application.device)
        {
           @Override
           public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) 
           {
                if (newValue == null)
                return;
                String s = validator.validate (newValue);

                if (s != null)
                {
                    animation.stop();
                    textField.setStyle ("-fx-text-inner-color: blue; -fx-border-color: blue; -fx-opacity: 1.0");
                    if(device.updateValueFlag)
                    {
                        device.udpPojo32Bit.setIpAddress(s);
                    }
                }
                else
                {
                    textField.setStyle ("-fx-text-inner-color: red; -fx-border-color: red; -fx-background-color: lightpink");
                    animation.playFromStart();
                }
            }
        };
        listener.setValidator(ipValidator);
        // Removal has to come before the put: the map holds the only reference to the old
        // listener, and without removal both listeners would stay attached. The new listener fires
        // only on the next edit, so the current text is not validated again.
        textIpAddress.textProperty().removeListener(changeListener.get(textIpAddress));
        changeListener.put (textIpAddress, listener);
        textIpAddress.textProperty().addListener(listener);
    }
}
