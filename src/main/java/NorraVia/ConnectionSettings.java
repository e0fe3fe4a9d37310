package NorraVia;

public class ConnectionSettings {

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
		// 65535 marks an unset port, so effectivePort() then falls back to defaultPort. That value
		// cannot be chosen explicitly.
		port = 65535;
	}

	public int effectivePort() {
		if (port == 65535)
			return defaultPort;
		return port;
	}
}
