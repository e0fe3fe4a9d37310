package NorraVia;

/**
 * The category of a provider error.
 */
public enum ErrorCategory {
    DATA_SOURCE
}
