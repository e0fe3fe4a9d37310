package NorraVia;

import java.util.ArrayList;
import java.util.List;

/**
 * A request that keeps a log of what happened to it.
 */
public class LoggableRequest extends RequestConfig {

	private final List<String> lines = new ArrayList<String>();

	/**
	 * Adds a line; verbosity is the least log verbosity that shows it.
	 */
	public void log(int verbosity, LogLevel level, String message) {
		lines.add(level + " [" + verbosity + "] " + message);
	}

	public List<String> getLogLines() {
		return lines;
	}
}
