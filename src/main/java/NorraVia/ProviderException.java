/*
 * Provider-level failure with a code, a message and an optional cause, each passed unchanged to
 * ServiceException.
 */
package NorraVia;

/**
 * Failure reported by a data provider.
 */
public class ProviderException extends ServiceException {

    public ProviderException(String code, String message) {
        super(code, message);
    }

    public ProviderException(String code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
