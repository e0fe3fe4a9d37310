/*
 * Each test gets a fresh in-memory H2 database holding orders with amounts 10, 20 and 30. The
 * operator helpers build a ScalarSubQueryOperator around a Session, a reuse flag and a QueryPlan.
 * The tests check result caching and reset, the empty result, rejection of a two-column query with
 * its log line, and the operator's metadata and comparison.
 */
package NorraVia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.DriverManager;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SubQueryOperatorTest {

    private static final String MAX = "SELECT MAX(amount) FROM orders";

    private java.sql.Connection db;

    @BeforeEach
    void createOrders() throws Exception {
        // An unnamed H2 in-memory database belongs to this connection alone and is gone once it is
        // closed.
        db = DriverManager.getConnection("jdbc:h2:mem:");
        db.createStatement().execute("CREATE TABLE orders(id INT, amount INT);"
                + "INSERT INTO orders VALUES (1, 10), (2, 20), (3, 30)");
    }

    @AfterEach
    void close() throws Exception {
        db.close();
    }

    private static ScalarSubQueryOperator operator(String sql, boolean reuse, QueryPlan plan) {
        return operator(new Session(new QueryText(sql)), sql, reuse, plan);
    }

    private static ScalarSubQueryOperator operator(Session session, String sql, boolean reuse, QueryPlan plan) {
        return new ScalarSubQueryOperator(session, sql, null, false, reuse, plan, new ExecutionContext(session, 1));
    }

    private static Object value(Operand result) {
        return ((ScalarSubQueryOperator.Value) result).getValue();
    }

    @Test
    void reusesResultUntilReset() throws Exception {
        QueryPlan outer = new QueryPlan(db, null);
        ScalarSubQueryOperator reused = operator(MAX, true, outer);
        // The plan without a database is owned by a node under the outer plan, which runs the query.
        ScalarSubQueryOperator fresh = operator(MAX, false, new QueryPlan(null, () -> outer));
        // The count is -99 before any fetch and 1 after one row has been fetched.
        assertEquals(-99, reused.getResultCount());
        assertEquals(30, value(reused.fetch(null)));
        assertEquals(30, value(fresh.fetch(null)));
        assertEquals(1, reused.getResultCount());
        db.createStatement().execute("INSERT INTO orders VALUES (4, 50)");
        // After 50 is inserted, the reused operator still returns the cached 30 while the fresh
        // one queries again and sees 50; reset drops the cache.
        assertEquals(30, value(reused.fetch(null)));
        assertEquals(50, value(fresh.fetch(null)));
        reused.reset();
        assertEquals(50, value(reused.fetch(null)));
        // A query with no rows gives a null value and a count of 0.
        ScalarSubQueryOperator none = operator("SELECT amount FROM orders WHERE id > 9", true, outer);
        assertNull(value(none.fetch(null)));
        assertEquals(0, none.getResultCount());
    }

    @Test
    void rejectsQueryWithTwoColumns() throws Exception {
        String sql = "SELECT id,\n amount FROM orders";
        Session session = new Session(new QueryText(sql));
        ScalarSubQueryOperator op = operator(session, sql, true, new QueryPlan(db, null));
        Exception e = assertThrows(ErrorInfoException.class, () -> op.fetch(null));
        // The newline in the SQL shows as a single space in both the message and the log line, and
        // the count stays -99 on rejection.
        assertEquals("Unsupported or wrong sub-query: SELECT id, amount FROM orders", e.getMessage());
        assertEquals(-99, op.getResultCount());
        assertEquals(List.of("INFO: Preparing to execute correlated or scalar sub-query:\n\tSELECT id, amount FROM orders"),
                Log.of(session).getLines());
    }

    @Test
    void describesAndComparesOperators() {
        QueryPlan plan = new QueryPlan(db, null);
        ColumnMetadata column = operator(MAX, true, plan).getRowSafe(2, 7);
        assertEquals(2, column.index);
        // 12 is java.sql.Types.VARCHAR, and both the name and the table carry the query text.
        assertEquals(12, column.type);
        assertEquals(MAX, column.name);
        assertEquals(MAX, column.table);
        Session session = new Session(new QueryText(MAX));
        ExecutionContext context = new ExecutionContext(session, 1);
        ScalarSubQueryOperator first = operator(session, MAX, true, plan);
        assertEquals(0, first.compareWith(first, context));
        // Only the same instance compares as 0; another operator with the same SQL text, or a
        // Value, gives -1.
        assertEquals(-1, first.compareWith(operator(session, MAX, true, plan), context));
        assertEquals(-1, first.compareWith(new ScalarSubQueryOperator.Value(30, 1), context));
    }
}
