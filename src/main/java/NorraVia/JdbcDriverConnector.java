package NorraVia;

import java.sql.Connection;
import java.util.HashMap;

/**
 * Connects to a database through the JDBC driver a subclass names, with the URL, credentials and
 * attributes of its ConnectorConfig.
 */
public abstract class JdbcDriverConnector {

    protected final ConnectorConfig config;

    protected JdbcDriverConnector(ConnectorConfig config) {
        this.config = config;
    }

    public Connection connect() throws Exception {
        DriverConnection driver = createConnection("Cannot connect to " + config.getUrl(),
                getDriverClassName(), config.getAttributes());
        return driver.open(config.getUrl(), config.getUser(), config.getPassword(), config.getAttributes());
    }

    protected abstract DriverConnection createConnection(String errorMsg, String driverClassName, HashMap<String, String> attributes) throws Exception;

    public abstract String getDriverClassName();
}
