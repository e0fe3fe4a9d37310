/*
 * An empty interface that declares no methods for an implementer to provide.
 */
package NorraVia;

public interface ResultPart {
}
