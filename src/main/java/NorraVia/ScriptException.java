package NorraVia;

/**
 * A script failed; keeps the location it failed at.
 */
public class ScriptException extends ServiceException {

    private final SourceLocation location;

    public ScriptException(String code, String message, SourceLocation location) {
        super(code, message);
        this.location = location;
    }

    public SourceLocation getLocation() {
        return location;
    }
}
