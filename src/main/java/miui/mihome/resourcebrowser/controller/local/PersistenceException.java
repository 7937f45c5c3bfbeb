package miui.mihome.resourcebrowser.controller.local;

/**
 * A resource or context could not be read from or written to its file.
 */
public class PersistenceException extends Exception {
    private static final long serialVersionUID = 1L;

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
