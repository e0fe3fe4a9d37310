package NorraVia;

import java.sql.ResultSet;

/**
 * A scalar sub-query operator: its result is the value of the sub-query's first row.
 */
public class ScalarSubQueryOperator extends SubQueryOperator {

    public ScalarSubQueryOperator(Session session, String query, OperatorNode parent, boolean correlated, boolean reuse, QueryPlan plan, ExecutionContext context) {
        super(session, query, parent, correlated, reuse, plan, context);
    }

    @Override
    protected Cursor openCursor(Session session, String queryText, OperatorNode parent, boolean correlated, QueryPlan plan, ExecutionContext context) throws Exception {
        return plan.execute(plan.prepare(context.getSessionContext(), new QuerySource(session.getQuery()), null, null), context.getOperationId(), false);
    }

    /** A scalar sub-query gives exactly one column. */
    @Override
    protected boolean isSupported(ResultCursor result) throws Exception {
        return result.getResultSet().getMetaData().getColumnCount() == 1;
    }

    /** Returns the first row's value; with no rows, a null value that holds no result. */
    @Override
    protected Operand createResult(ResultCursor result) throws Exception {
        ResultSet rows = result.getResultSet();
        return rows.next() ? new Value(rows.getObject(1), 1) : new Value(null, 0);
    }

    /**
     * The value of a scalar sub-query.
     */
    public static class Value implements Operand {

        private final Object value;

        private final int resultCount;

        Value(Object value, int resultCount) {
            this.value = value;
            this.resultCount = resultCount;
        }

        public Object getValue() {
            return value;
        }

        @Override
        public int getResultCount() {
            return resultCount;
        }
    }
}
