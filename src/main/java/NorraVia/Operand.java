package NorraVia;

/**
 * A value an operator computes, or the operator that computes it.
 */
public interface Operand {

    /** Returns the number of results the operand holds. */
    int getResultCount();
}
