package NorraVia;

/**
 * The named settings of a connection; names are case-insensitive.
 */
public interface ConnectionProperties {

    String get(String name);

    void set(String name, String value);

    /**
     * Drops what the session learnt from the server, so the next use starts over.
     */
    void reset();

    String getServiceName();
}
