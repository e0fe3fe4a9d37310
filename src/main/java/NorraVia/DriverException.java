package NorraVia;

/**
 * Base of the project's exceptions; carries an error code as text.
 */
public class DriverException extends Exception {

    private final String code;

    public DriverException(String code, String message) {
        this(code, message, null);
    }

    public DriverException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
