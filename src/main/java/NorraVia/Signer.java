package NorraVia;

/**
 * Signs data together with lines of text.
 */
public interface Signer {
	String sign(String data, String[] lines) throws ServiceException;
}
