/*
 * Gives the same console behaviour as ConsoleFXMLController, but is wired to a UBootModel32bit
 * model. Clear Log empties the text area, and each Console change appends the model's console
 * text. The model is found through the application field of the Console32bit passed in.
 */
package console;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;

import observers.ALoraObserver;

import unified.bootloader.model.IDeviceModel;
import unified.bootloader.model32bit.UBootModel32bit;

public class ConsoleFXMLController32bit implements Initializable {

    Console32bit application;

    public ConsoleFXMLController32bit(Console32bit application) {

        this.application = application;

    }

    @FXML
    private TextArea console;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        ContextMenu menu = new ContextMenu();

        MenuItem menuItem = new MenuItem("Clear Log");

        menu.getItems().add(menuItem);

        // A single handler on the menu receives the action of whichever item was chosen, as its
        // event target.
        menu.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {

                if (((MenuItem) event.getTarget()).getText().contains("Clear")) {

                    console.clear();

                }

            }

        });

        console.setContextMenu(menu);

        // The listener is typed for UBootModel32bit, and printf reads it only through the
        // IDeviceModel interface.
        application.application.getModel().addConsolePropertyChangeListener(new ALoraObserver<UBootModel32bit>() {

            @Override
            public void handleEvent(UBootModel32bit value, String whatChanged) {

                // compareTo returns zero only for an equal string, so only changes named exactly
                // Console are printed.
                if (whatChanged.compareTo("Console") == 0) {

                    printf(value);

                }

            }

        });

    }

    /**
     * The append is queued onto the JavaFX thread because model events may come from elsewhere.
     * The text is read when printf is called, so each event appends its own line.
     */
    public synchronized void printf(final IDeviceModel dev) {
        final String text = dev.getConsoleText();
        Platform.runLater(new Runnable() {

            @Override
            public void run() {

                console.appendText(text);

            }

        });

    }

}
