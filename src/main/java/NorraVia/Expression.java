package NorraVia;

/**
 * Text that is evaluated against a script context.
 */
public interface Expression {

    String evaluate(ScriptContext c) throws ServiceException;
}
