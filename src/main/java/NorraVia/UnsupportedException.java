/*
 * DriverException subclass for unsupported operations; its constructors pass code, message and
 * optional cause straight through.
 */
package NorraVia;

/**
 * The operation is not supported.
 */
public class UnsupportedException extends DriverException {

    public UnsupportedException(String code, String message) {
        super(code, message);
    }

    public UnsupportedException(String code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
