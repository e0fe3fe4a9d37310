/*
 * Rewrites the URL into a PostgreSQL one and connects through PostgreSQL's driver, reading only
 * server, port, database, user and password, so any other CData connection property has no effect
 * here, unlike the CData driver.
 */
package cdata.jdbc.alloydb;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

import NorraVia.AlloyDbConnector;

/**
 * Stands in for the AlloyDB JDBC driver: takes URLs such as
 * jdbc:alloydb:Server=127.0.0.1;Port=5432;Database=db;User=u;Password=p;
 * and connects through PostgreSQL's JDBC driver. User and Password may also come as properties.
 */
public class AlloyDBDriver implements Driver {

    @Override
    public boolean acceptsURL(String url) {
        return AlloyDbConnector.isAlloyDbUrl(url);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        // Name=value pairs split by ';'; a name starts after the last ':' before its '='.
        HashMap<String, String> attrs = new HashMap<String, String>();
        for (String part : url.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0)
                attrs.put(part.substring(part.lastIndexOf(':', eq) + 1, eq).trim().toLowerCase(), part.substring(eq + 1));
        }
        Properties props = new Properties();
        props.putAll(info);
        if (attrs.containsKey("user"))
            props.setProperty("user", attrs.get("user"));
        if (attrs.containsKey("password"))
            props.setProperty("password", attrs.get("password"));
        String pgUrl = "jdbc:postgresql://" + attrs.getOrDefault("server", "localhost") + ":"
                + attrs.getOrDefault("port", "5432") + "/" + attrs.getOrDefault("database", "");
        return new org.postgresql.Driver().connect(pgUrl, props);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
