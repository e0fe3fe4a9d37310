package NorraVia;

import java.util.HashMap;

/**
 * This class acts as the connector to the Google AlloyDB for PostgreSQL databases using the CData JDBC Driver.
 * It extends the JdbcDriverConnector class.
 *
 */
public class AlloyDbConnector extends JdbcDriverConnector {

    public AlloyDbConnector(ConnectorConfig config) {
        super(config);
    }

    @Override
    protected DriverConnection createConnection(String errorMsg, String driverClassName, HashMap<String, String> attributes) throws Exception {
        // The arguments are ignored, and the driver class must match getDriverClassName.
        return DriverConnection.forDriver("cdata.jdbc.alloydb.AlloyDBDriver");
    }

    @Override
    public String getDriverClassName() {
        return "cdata.jdbc.alloydb.AlloyDBDriver";
    }

    public static boolean isAlloyDbUrl(String url) {
        // The driver class name contains alloydb itself, so any url passing the second test also
        // passes the first.
        return !Utils.isNullOrEmpty(url) && (Utils.containsIgnoreCase(url, "alloydb") || Utils.containsIgnoreCase(url, "cdata.jdbc.alloydb.AlloyDBDriver"));
    }
}
