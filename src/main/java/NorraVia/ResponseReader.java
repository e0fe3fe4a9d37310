package NorraVia;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads text in chunks and hands each chunk to its listeners, until the end of the text or until
 * abort() is called; then tells each listener onEnd().
 */
public class ResponseReader {

	private final Reader in;
	private final List<TextListener> listeners = new ArrayList<TextListener>();
	private volatile boolean aborted = false;

	public ResponseReader(Reader in) {
		this.in = in;
	}

	public void addListener(TextListener listener) {
		listeners.add(listener);
	}

	public void abort() {
		aborted = true;
	}

	/** Returns the number of characters handed to the listeners. */
	public long read() throws Exception {
		char[] buf = new char[1024];
		long total = 0;
		int n;
		while (!aborted && (n = in.read(buf, 0, buf.length)) != -1) {
			total += n;
			for (TextListener listener : listeners)
				listener.onText(buf, 0, n);
		}
		for (TextListener listener : listeners)
			listener.onEnd();
		return total;
	}
}
