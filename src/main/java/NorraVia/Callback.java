/*
 * Declares an interface with no members, so implementing it adds nothing.
 */
package NorraVia;

public interface Callback {
}
