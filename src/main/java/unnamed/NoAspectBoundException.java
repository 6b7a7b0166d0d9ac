package unnamed;

/**
 * Thrown when an aspect's instance is asked for but could not be created.
 */
public class NoAspectBoundException extends RuntimeException {
    public NoAspectBoundException(String aspectName, Throwable cause) {
        super("Exception while initializing " + aspectName + ": " + cause, cause);
    }
}
