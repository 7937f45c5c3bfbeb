package miui.net.exception;

/** Stand-in for the OS account-network exception AuthenticationFailureException. */
public class AuthenticationFailureException extends Exception {

    public AuthenticationFailureException(String message) {
        super(message);
    }
}
