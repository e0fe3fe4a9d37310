/*
 * Both constructors pass the code, the message and the optional cause straight to DriverException.
 */
package NorraVia;

/**
 * Service-level failure.
 */
public class ServiceException extends DriverException {

    public ServiceException(String code, String message) {
        super(code, message);
    }

    public ServiceException(String code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
