/*
 * DriverException subclass for timeouts; both constructors forward code, message and optional
 * cause unchanged.
 */
package NorraVia;

/**
 * The operation timed out.
 */
public class TimeoutSqlException extends DriverException {

    public TimeoutSqlException(String code, String message) {
        super(code, message);
    }

    public TimeoutSqlException(String code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
