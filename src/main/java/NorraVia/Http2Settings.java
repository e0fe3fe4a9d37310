package NorraVia;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP/2 settings (RFC 9113, 6.5.2), by identifier, in the order they were set.
 */

class Http2Settings {

	/** Names of the settings 1 to 6, for the log. */
	static final String[] NAMES = { null, "HEADER_TABLE_SIZE", "ENABLE_PUSH", "MAX_CONCURRENT_STREAMS",
		"INITIAL_WINDOW_SIZE", "MAX_FRAME_SIZE", "MAX_HEADER_LIST_SIZE" };

	final Map<Integer, Integer> values = new LinkedHashMap<>();

	public void set(int id, int value) { values.put(id, value);
	}

	/** Returns the value of a setting, or null when it was never set. */
	public Integer get(int id) { return values.get(id);
	}

	public void clear() { values.clear();
	}

}
