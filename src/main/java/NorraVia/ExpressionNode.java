package NorraVia;

/**
 * A node of an expression tree.
 */
public interface ExpressionNode {
}
