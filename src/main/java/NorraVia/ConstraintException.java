/*
 * Signals a violated constraint as a DriverException, passing code, message and optional cause
 * unchanged to the base.
 */
package NorraVia;

/**
 * A constraint was violated.
 */
public class ConstraintException extends DriverException {

    public ConstraintException(String code, String message) {
        super(code, message);
    }

    public ConstraintException(String code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
