package task;

import commands.ICommand;

import java.util.ArrayList;
import java.util.List;

import javafx.concurrent.Task;

/**
 * A JavaFX task holding the commands it is to run.
 */
public abstract class ALoraTask extends Task<Void> {

    protected List<ICommand> commands = new ArrayList<>();

    public void addCommand(ICommand command) {
        commands.add(command);
    }
}
