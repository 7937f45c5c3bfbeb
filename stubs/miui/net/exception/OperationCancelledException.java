package miui.net.exception;

/** Stand-in for the OS account-network exception OperationCancelledException. */
public class OperationCancelledException extends Exception {

    public OperationCancelledException(String message) {
        super(message);
    }
}
