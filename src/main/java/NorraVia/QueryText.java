package NorraVia;

/**
 * The SQL text of a query.
 */
public class QueryText {

    private final String text;

    public QueryText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
