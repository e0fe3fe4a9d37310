package NorraVia;

/**
 * An expression node that is an operator.
 */
public interface OperatorNode extends ExpressionNode {

    /** Returns true if the node reads values of an outer row. */
    boolean isCorrelated();
}
