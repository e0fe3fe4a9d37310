package NorraVia;

/**
 * The source a query is prepared from.
 */
public class QuerySource {

    private final QueryDescription description;

    public QuerySource(QueryText query) {
        this.description = new QueryDescription(query.getText());
    }

    public QueryDescription getDescription() {
        return description;
    }
}
