/*
 * Holds connection options as public fields, plus a name/value PropertyPool exposed through the
 * ConnectionProperties accessors. get and getString perform the same lookup, and reset clears the
 * session-scoped entries from the pool.
 */
package NorraVia;

public class ConnectionSettings implements ConnectionProperties {

	public String host;
	public int port;
	public int defaultPort;
	public String proxyHost;
	public int proxyPort;
	public String username;
	public String password;
	public boolean useSsl = true;
	public boolean verifyCertificates = true;
	public String certificatePath;
	public String keyStore;
	public String keyStorePassword;
	public String trustStore;
	public String[] cipherSuites;
	public int retryCount = 0;

	public ConnectionSettings() {
		// 65535 marks the port as unset, so effectivePort falls back to defaultPort. With port
		// left at 65535 and defaultPort 443, the result is 443. An explicit port of 65535
		// therefore cannot be chosen.
		port = 65535;
	}

	public int effectivePort() {
		if (port == 65535)
			return defaultPort;
		return port;
	}

	private final PropertyPool properties = new PropertyPool();

	public String get(String name) {
		return properties.get(name);
	}

	public void set(String name, String value) {
		properties.set(name, value);
	}

	public String[] getNames() {
		return properties.getNames();
	}

	public String getString(String name) {
		return properties.get(name);
	}

	public boolean getBoolean(String name, boolean def) {
		// The raw pool value is converted by NumberParser.toBoolean, with def passed along as the
		// fallback.
		return NumberParser.toBoolean(properties.get(name), def);
	}

	// The session cookies and the cached values (names starting with _) go.
	public void reset() {
		properties.remove("cookies");
		for (String name : properties.getNames())
			if (name.startsWith("_"))
				properties.remove(name);
	}

	public String getServiceName() {
		return properties.get("ServiceName");
	}
}
