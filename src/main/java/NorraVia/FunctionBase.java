package NorraVia;

/**
 * Base of the functions formatters can call.
 */
public abstract class FunctionBase {
}
