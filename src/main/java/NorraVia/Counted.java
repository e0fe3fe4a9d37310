/*
 * Declares an interface with no methods; implementers gain no behaviour from it.
 */
package NorraVia;

public interface Counted {
}
