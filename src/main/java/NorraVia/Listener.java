/*
 * Declares no methods, so any class may implement it.
 */
package NorraVia;

public interface Listener {
}
