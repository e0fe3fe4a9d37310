/*
 * Signals refused access as a DriverException, handing code, message and optional cause straight
 * to the base.
 */
package NorraVia;

/**
 * Access was refused.
 */
public class AuthorizationException extends DriverException {

    public AuthorizationException(String code, String message) {
        super(code, message);
    }

    public AuthorizationException(String code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
