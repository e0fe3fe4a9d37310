package NorraVia;

/**
 * The SQL view of an error: detail type, SQL state, code and message.
 */
public class SqlErrorDetails {

    private final int type;
    private final String state;
    private final int code;
    private final String message;

    public SqlErrorDetails(int type, String state, int code, String message) {
        this.type = type;
        this.state = state;
        this.code = code;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getSqlState() {
        return state;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
