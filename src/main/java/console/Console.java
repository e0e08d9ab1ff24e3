/*
 * Keeps one console dialog window for the whole application. The first getConsole call builds it
 * and loads the FXML form with a controller that holds this Console, and init shows it. Building
 * and showing are kept apart, so the form is loaded only once.
 */
package console;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloader8bit.UBoot;

public class Console {

    static private Console consoleApplication = null;

    Stage dialogStage = new Stage();

    UBoot application;

    private Console(UBoot application) {

        this.application = application;

        try {

            start();

        } catch (Exception ex) {

            // A failed load is only logged, so getConsole still returns the instance, but its
            // stage has no scene.
            Logger.getLogger(Console.class.getName()).log(Level.SEVERE, null, ex);

        }

    }

    public static Console getConsole(UBoot application) {

        if (consoleApplication == null) {

            consoleApplication = new Console(application);

            return consoleApplication;

        } else {

            // The argument is ignored here, so the console stays bound to the first UBoot it was
            // given.
            return consoleApplication;

        }

    }

    public void start() throws Exception {

        Parent node = loadFxmlMainForm("ConsoleFXML.fxml");

        // Modality has to be set before the stage is first shown, which is why start runs in the
        // constructor and show waits for init.
        dialogStage.initModality(Modality.WINDOW_MODAL);

        dialogStage.setScene(new Scene(node));

        dialogStage.setTitle("Console");
    }

    public void init() throws Exception {

        dialogStage.show();

    }

    private Parent loadFxmlMainForm(String file) throws IOException {

        // The controller is made here and handed to the loader, so it can reach this Console and,
        // through it, the UBoot model.
        ConsoleFXMLController form = new ConsoleFXMLController(this);

        // The name is resolved relative to this class's package, so the FXML file must sit beside
        // this class.
        URL location = getClass().getResource(file);

        FXMLLoader loader = new FXMLLoader(location);

        loader.setController(form);

        return loader.load();

    }

}
