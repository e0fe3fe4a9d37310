package NorraVia;

/**
 * Describes a query by its SQL text.
 */
public class QueryDescription {

    private final String text;

    public QueryDescription(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return QueryPrinter.getInstance().print(this);
    }
}
