package exceptionclasses;

/**
 * Thrown when a bootloader transaction fails after its retries run out. It ends the running
 * task, so the controller's failure handlers run.
 */
public class TransactionFailureException extends Exception {

    public TransactionFailureException(String message) {
        super(message);
    }
}
