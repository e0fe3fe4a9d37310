package NorraVia;

/**
 * A function a formatter applies to a string, with its evaluated parameters.
 */
public interface StringFunction {

    String evaluate(String input, String[] args) throws ServiceException;
}
