package NorraVia;

import java.sql.PreparedStatement;

/**
 * A query prepared by a QueryPlan: its JDBC statement and the source it was prepared from.
 */
public class PreparedQuery {

    private final Statement statement;

    PreparedQuery(PreparedStatement prepared, QuerySource definition) {
        this.statement = new Statement(prepared, definition);
    }

    public Statement getStatement() {
        return statement;
    }

    /**
     * The prepared statement with its definition.
     */
    public static class Statement {

        final PreparedStatement prepared;

        private final QuerySource definition;

        Statement(PreparedStatement prepared, QuerySource definition) {
            this.prepared = prepared;
            this.definition = definition;
        }

        public QuerySource getDefinition() {
            return definition;
        }
    }
}
