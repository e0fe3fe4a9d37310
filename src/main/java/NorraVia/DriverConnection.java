package NorraVia;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/**
 * A loaded JDBC driver class that opens java.sql.Connections.
 */
public class DriverConnection {

    private final Driver driver;

    private DriverConnection(Driver driver) {
        this.driver = driver;
    }

    public static DriverConnection forDriver(String className) throws ReflectiveOperationException {
        return new DriverConnection((Driver) Class.forName(className).getDeclaredConstructor().newInstance());
    }

    /**
     * The attributes become connection properties; user and password are set when given, since
     * some URLs carry the credentials themselves.
     */
    public Connection open(String url, String user, String password, Map<String, String> attributes) throws SQLException {
        Properties props = new Properties();
        props.putAll(attributes);
        if (user != null)
            props.setProperty("user", user);
        if (password != null)
            props.setProperty("password", password);
        Connection connection = driver.connect(url, props);
        if (connection == null)
            throw new SQLException("The driver " + driver.getClass().getName() + " does not accept the URL " + url);
        return connection;
    }
}
