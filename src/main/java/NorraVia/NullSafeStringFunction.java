package NorraVia;

/**
 * Function that returns its input string unchanged; a null input yields null.
 * The arguments are ignored.
 */
public class NullSafeStringFunction extends FunctionBase implements StringFunction {

    /**
     * args is never read, so it may be null or any length.
     */
    @Override
    public String evaluate(String input, String[] args) throws ProviderException {
        if (input == null) {
            return null;
        }
        return input;
    }

}
