package NorraVia;

/**
 * Prints a query description as one line of SQL.
 */
public class QueryPrinter {

    private static final QueryPrinter INSTANCE = new QueryPrinter();

    public static QueryPrinter getInstance() {
        return INSTANCE;
    }

    /** Returns the query's text, trimmed, with each run of white space as one space. */
    public String print(QueryDescription description) {
        return description.getText().trim().replaceAll("\\s+", " ");
    }
}
