/*
 * Runs each list of commands as a fresh task on a single background thread and reports the outcome
 * to observers. Completion handlers attached to each task first call the global observers for that
 * outcome, then any handlers registered for that task alone, then drop them. Global observers are
 * one-shot: a success clears only the success list and a failure clears only the failure list, so
 * the other kind stays registered until an outcome of its own kind occurs.
 */
package unified.bootloader8bit;

import commands.ICommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.event.Event;
import javafx.event.EventHandler;

import task.ALoraTask;
import task.LoraTask;

public class MVController implements IMVController {

    /**
     * Global observers, called for whichever task next finishes with the matching outcome and then
     * emptied by that task's completion handler.
     */
    List<EventHandler> observersSuccess = new ArrayList<>();
    List<EventHandler> observersFailure = new ArrayList<>();
    /**
     * Per-task handler lists keyed by the task instance; both entries for a task are removed once
     * that task finishes either way.
     */
    Map<ALoraTask, List<EventHandler>> observersSuccessTaskMap = new HashMap<>();
    Map<ALoraTask, List<EventHandler>> observersFailureTaskMap = new HashMap<>();
    
    /**
     * With one worker thread, submitted tasks queue and run one after another in submission order.
     */
    protected ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Replaced on every execute, so it names the most recently submitted task, not necessarily the
     * one now running.
     */
    public ALoraTask task = new LoraTask();

    @Override
    public void execute(List<ICommand> commands) {
        createNewTask();
        for (ICommand command : commands) {
            task.addCommand(command);
        }
        // Each handler captures this task, so its map lookups stay correct after later execute
        // calls replace the task field.
        task.setOnFailed(new FinalFailedEventHandler(task));
        task.setOnSucceeded(new FinalSucceededEventHandler(task));
        executor.execute(task);
    }

    @Override
    public void execute(List<ICommand> commands, List<EventHandler> eventHandlersOnFailed, List<EventHandler> eventHandlersOnSucceeded) {
        createNewTask();
        // Stored before the task is submitted so the entries exist when completion fires; a null
        // list is skipped by the null check in the handlers.
        observersFailureTaskMap.put(task, eventHandlersOnFailed);
        observersSuccessTaskMap.put(task, eventHandlersOnSucceeded);
        for (ICommand command : commands) {
            task.addCommand(command);
        }
        task.setOnFailed(new FinalFailedEventHandler(task));
        task.setOnSucceeded(new FinalSucceededEventHandler(task));
        executor.execute(task);
    }

    @Override
    public void afterSuccess(EventHandler observer) {
        observersSuccess.add(observer);
    }

    @Override
    public void afterFailure(EventHandler observer) {
        observersFailure.add(observer);
    }

    private void createNewTask() {
        task = new LoraTask();
    }

    class FinalFailedEventHandler implements EventHandler {

        ALoraTask task;

        public FinalFailedEventHandler(ALoraTask task) {
            this.task = task;
        }

        @Override
        public void handle(Event event) {
            for (EventHandler observer : observersFailure) {
                observer.handle(event);
            }
            if (observersFailureTaskMap.get(task) != null) {
                for (EventHandler observer : observersFailureTaskMap.get(task)) {
                    observer.handle(event);
                }
            }
            // Empties the global failure list so each of those observers sees at most one failure;
            // success observers are left in place.
            for (int i = observersFailure.size()-1; i >= 0; i--) {
                observersFailure.remove(i);
            }
            // Both maps are cleared for this task because it will not complete again.
            observersFailureTaskMap.remove(task);
            observersSuccessTaskMap.remove(task);
        }
    }

    class FinalSucceededEventHandler implements EventHandler {

        ALoraTask task;

        public FinalSucceededEventHandler(ALoraTask task) {
            this.task = task;
        }

        @Override
        public void handle(Event event) {
            for (EventHandler observer : observersSuccess) {
                observer.handle(event);
            }
            if (observersSuccessTaskMap.get(task) != null) {
                for (EventHandler observer : observersSuccessTaskMap.get(task)) {
                    observer.handle(event);
                }
            }
            for (int i = observersSuccess.size()-1; i >= 0; i--) {
                observersSuccess.remove(i);
            }
            observersFailureTaskMap.remove(task);
            observersSuccessTaskMap.remove(task);
        }
    }
}
