package NorraVia;

import java.util.Map;

/**
 * One row read from a service, its values keyed by lower-cased column name.
 */
public class DataRow {

	private final Map<String, String> values;

	public DataRow(Map<String, String> values) {
		this.values = values;
	}

	public Map<String, String> getValues() {
		return values;
	}
}
