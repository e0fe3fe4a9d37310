package NorraVia;

/**
 * A node of a query plan tree.
 */
public interface PlanNode {

    /** Returns the parent node, or null at the root. */
    PlanNode getParent();
}
