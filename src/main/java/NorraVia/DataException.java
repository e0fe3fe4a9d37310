package NorraVia;

/**
 * The data or the connection state is invalid.
 */
public class DataException extends DriverException {

    public DataException(String code, String message) {
        super(code, message);
    }

    public DataException(String code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
