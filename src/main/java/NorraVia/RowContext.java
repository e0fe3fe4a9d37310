package NorraVia;

/**
 * The row an operator is fetched for.
 */
public interface RowContext {
}
