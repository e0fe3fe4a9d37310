package NorraVia;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A query plan. It stands in for the query engine: it hands each query's SQL to the JDBC database
 * it is given (an in-memory H2 database in the tests) to prepare and execute.
 */
public class QueryPlan implements PlanNode {

    private final java.sql.Connection database;

    private final PlanNode owner;

    /**
     * @param database the database the plan's queries run on
     * @param owner the node that owns the plan, or null
     */
    public QueryPlan(java.sql.Connection database, PlanNode owner) {
        this.database = database;
        this.owner = owner;
    }

    public PlanNode getOwner() {
        return owner;
    }

    @Override
    public PlanNode getParent() {
        return owner;
    }

    /**
     * Prepares the source's SQL.
     *
     * @param sessionContext the session the query is prepared for
     * @param source the query
     * @param maxRows the most rows the query gives, or null for no limit
     * @param vars the bound values, or null
     */
    public PreparedQuery prepare(Session sessionContext, QuerySource source, Integer maxRows, BindVariables vars) throws SQLException {
        PreparedStatement prepared = database.prepareStatement(source.getDescription().getText());
        if (maxRows != null) {
            prepared.setMaxRows(maxRows);
        }
        return new PreparedQuery(prepared, source);
    }

    /**
     * Executes a prepared query.
     *
     * @param query the query
     * @param operationId the operation the result belongs to; it names the cursor
     * @param keepStatement false to close the statement when the result is closed
     */
    public ResultCursor execute(PreparedQuery query, int operationId, boolean keepStatement) throws SQLException {
        PreparedStatement prepared = query.getStatement().prepared;
        prepared.setCursorName("op" + operationId);
        return new ResultCursor(prepared.executeQuery(), keepStatement ? null : prepared);
    }
}
