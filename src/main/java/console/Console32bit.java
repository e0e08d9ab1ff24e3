/*
 * Builds one window-modal Console dialog for the 32-bit bootloader application from
 * ConsoleFXML32bit.fxml, with a ConsoleFXMLController32bit bound to it. getConsole creates the
 * instance on its first call, and the constructor runs start to load the form and set up the
 * stage; init then shows it.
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

import unified.bootloader32bit.UBoot32;

public class Console32bit {
    
    
    static private Console32bit consoleApplication = null;
    
    
    Stage dialogStage = new Stage();
    
    UBoot32 application;
    
    private Console32bit(UBoot32 application){
        
        this.application = application;
        
        // A failure while loading the form is logged and not rethrown, so the instance is still
        // stored and returned, possibly without a scene.
        try{
        
            start();
        
        } catch (Exception ex) {
            
            Logger.getLogger(Console32bit.class.getName()).log(Level.SEVERE, null, ex);
        
        }
        
    }
    
    /**
     * Later calls return the first instance and ignore their application argument, so the dialog
     * and its controller are reused.
     */
    public static Console32bit getConsole(UBoot32 application){
    
        if(consoleApplication == null){
        
            consoleApplication = new Console32bit(application);
            
            return consoleApplication;
        
        }else{
        
            return consoleApplication;
        
        }
    
    }
    
    public void start() throws Exception {
        
        Parent node = loadFxmlMainForm("ConsoleFXML32bit.fxml");
        
        dialogStage.initModality(Modality.WINDOW_MODAL);
        
        dialogStage.setScene(new Scene(node));
        
        dialogStage.setTitle("Console");
    }
    
    public void init() throws Exception{
        
        dialogStage.show();
        
    }
    
    private Parent loadFxmlMainForm(String file) throws IOException 
    {
        ConsoleFXMLController32bit form = new ConsoleFXMLController32bit(this);
        
        URL location = getClass().getResource(file);
        
        FXMLLoader loader = new FXMLLoader(location);
        
        loader.setController(form);
        
        return loader.load();
    }
    
    
}
