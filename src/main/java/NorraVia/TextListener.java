package NorraVia;

/**
 * Receives the text a ResponseReader reads, chunk by chunk, and then its end.
 */
public interface TextListener {
	void onText(char[] buf, int offset, int length) throws Exception;

	void onEnd() throws Exception;
}
