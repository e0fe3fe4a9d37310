package NorraVia;

/**
 * An internal session: the query it runs, its log, and the ids of its operators.
 */
public class Session {

    final Log log = new Log();

    private final QueryText query;

    private int lastOperatorId;

    public Session(QueryText query) {
        this.query = query;
    }

    public QueryText getQuery() {
        return query;
    }

    /** Returns the next operator id; ids start at 1. */
    int nextOperatorId() {
        return ++lastOperatorId;
    }
}
