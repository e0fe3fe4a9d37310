/*
 * Declares an empty interface with no methods to implement.
 */
package NorraVia;

public interface ValueReceiver {
}
