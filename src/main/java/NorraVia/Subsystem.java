package NorraVia;

/**
 * The part of the library an error comes from.
 */
public enum Subsystem {
    CORE
}
