package NorraVia;

/**
 * Gives the services a script runs with, by name.
 */
public interface ServiceContext {

    Object getService(String name);
}
