/*
 * Drives the console text area. A context menu's Clear Log item empties it, and a listener on the
 * device model appends that model's console text whenever a change named Console is reported. The
 * model is reached through the Console that built this controller, whose application field is set
 * before the form is loaded.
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
import unified.bootloader.model.UBootModel;

/**
 * Built by Console and handed to the FXML loader, which injects console and then calls
 * initialize.
 */
public class ConsoleFXMLController implements Initializable {
    
    Console application;
    
    public ConsoleFXMLController(Console application){
        
        this.application = application;
        
        
    }
        
    @FXML
    private TextArea console;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        ContextMenu menu = new ContextMenu();
        
        MenuItem menuItem = new MenuItem("Clear Log");
        
        menu.getItems().add(menuItem);
        
        // Item actions bubble up to the menu, so one handler on the menu serves every item, and
        // the event target is the item that was chosen.
        menu.setOnAction(new EventHandler<ActionEvent>() {
            
                @Override
                public void handle(ActionEvent event) {
                    
                // Matching on the item text lets other items share this handler without clearing
                // the log.
                if (((MenuItem) event.getTarget()).getText().contains("Clear")) {
                    
                    console.clear();
                    
                    }
    
                }
        
        } );

        console.setContextMenu(menu);
        
         application.application.getModel().addConsolePropertyChangeListener(new ALoraObserver<UBootModel>() {
            
            @Override
            public void handleEvent(UBootModel value, String whatChanged) {
                
                // Only the exact name Console passes, and other change names sent to this listener
                // are ignored.
                if(whatChanged.compareTo("Console") == 0){
                    
                    printf(value);
                    
                }
            
            }
        
        });
        
    }  
    
    /**
     * Model events may arrive off the JavaFX thread, so the append is queued onto it. The text is
     * read when printf is called, so each event appends its own line.
     */
    public synchronized void printf(final IDeviceModel dev){
        final String text = dev.getConsoleText();
        Platform.runLater(new Runnable(){
            
            @Override
            public void run() {
                
                console.appendText(text);
                        
            }
        
        });
                
        
    }
    
}
