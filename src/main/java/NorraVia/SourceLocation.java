package NorraVia;

/**
 * Marks where a script error was found.
 */
public interface SourceLocation {
}
