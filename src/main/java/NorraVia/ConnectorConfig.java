package NorraVia;

import java.util.HashMap;

/**
 * Connection URL, credentials and the other attributes a JdbcDriverConnector connects with.
 */
public class ConnectorConfig {

    private final String url;
    private final String user;
    private final String password;
    private final HashMap<String, String> attributes = new HashMap<String, String>();

    public ConnectorConfig(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /** The other attributes; they are passed to the driver as connection properties. */
    public HashMap<String, String> getAttributes() {
        return attributes;
    }
}
