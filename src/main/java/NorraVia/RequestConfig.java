package NorraVia;

/**
 * The properties of a request; names are case-insensitive.
 */
public class RequestConfig {

	private final PropertyPool properties = new PropertyPool();

	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		properties.set(name, value);
	}
}
