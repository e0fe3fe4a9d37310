package NorraVia;

import java.util.List;

/**
 * Base of the operators that compute an operand for a row of the statement around them.
 */
public abstract class AbstractOperator implements Operand, OperatorNode {

    private final OperatorNode parentNode;

    private final String sourceName;

    private final int operatorId;

    /**
     * @param session the session the operator runs in; it numbers the operators
     * @param parent the parent node, or null
     * @param sourceName the name of the source the operator reads
     * @param name the operator's name
     */
    protected AbstractOperator(Session session, OperatorNode parent, String sourceName, String name) {
        this.parentNode = parent;
        this.sourceName = sourceName;
        this.operatorId = session.nextOperatorId();
    }

    public String getSourceName() {
        return sourceName;
    }

    public OperatorNode getParentNode() {
        return parentNode;
    }

    public int getOperatorId() {
        return operatorId;
    }

    public abstract void replaceChild(ExpressionNode child, ExpressionNode newOne);

    public abstract List<ExpressionNode> getChildren();

    public abstract boolean isRepeatable();

    public abstract int compareWith(Operand result, ExecutionContext context);

    public abstract void reset() throws Exception;

    public abstract void onContextChanged(ExecutionContext context) throws Exception;

    public abstract Operand fetchResult(RowContext context) throws Exception;

    public abstract Operand fetch(RowContext context) throws Exception;

    protected abstract Cursor openCursor() throws Exception;

    public abstract ColumnMetadata getRowSafe(int index, int operationId);
}
