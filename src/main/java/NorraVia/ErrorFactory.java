package NorraVia;

/**
 * Creates provider errors with a numeric code and a {0}-style message.
 */
public class ErrorFactory {

    public static ProviderException create(int code, ErrorCategory category, String message, Object[] args) {
        return createError(code, message, args);
    }

    public static ProviderException createError(int code, String message, Object[] args) {
        return new ProviderException(String.valueOf(code), MessageFormatter.format(message, args));
    }
}
