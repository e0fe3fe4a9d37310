/*
 * Declares a memberless interface, so implementing it requires and adds nothing.
 */
package NorraVia;

public interface DataRecord {
}
