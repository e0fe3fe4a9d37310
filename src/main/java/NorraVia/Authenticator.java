package NorraVia;

/**
 * Logs a connection in to its service.
 */
public interface Authenticator {

    void authenticate(ProviderConnection caller) throws ProviderException;

    String getCredentialsTag();
}
