package NorraVia;

/**
 * An open result an operator reads.
 */
public interface Cursor {
}
