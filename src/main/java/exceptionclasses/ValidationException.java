package exceptionclasses;

/**
 * Thrown when a packet or a reply fails a check. The reason is kept in whatException, which the
 * commands copy into the message of their final TransactionFailureException.
 */
public class ValidationException extends Exception {

    public String whatException;

    public ValidationException(String whatException) {
        super(whatException);
        this.whatException = whatException;
    }
}
