package task;

import commands.ICommand;

/**
 * Runs each command's execute() in the order added. A TransactionFailureException ends the run
 * and fails the task.
 */
public class LoraTask extends ALoraTask {

    @Override
    protected Void call() throws Exception {
        for (ICommand command : commands) {
            command.execute();
        }
        return null;
    }
}
