package unified.bootloader8bit;

import commands.ICommand;

import java.util.List;

import javafx.event.EventHandler;

/**
 * Runs command batches off the GUI thread and reports their end to the registered handlers.
 */
public interface IMVController {

    void execute(List<ICommand> commands);

    void execute(List<ICommand> commands, List<EventHandler> eventHandlersOnFailed, List<EventHandler> eventHandlersOnSucceeded);

    void afterSuccess(EventHandler observer);

    void afterFailure(EventHandler observer);
}
