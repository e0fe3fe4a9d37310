package NorraVia;

/**
 * A formatter could not be parsed or evaluated.
 */
public class FormatterException extends ScriptException {

    public FormatterException(String code, String message, SourceLocation location) {
        super(code, message, location);
    }
}
