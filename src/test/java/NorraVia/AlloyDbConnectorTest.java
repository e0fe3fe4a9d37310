/*
 * Tests AlloyDbConnector against a local PostgreSQL server: which URLs it claims, a real
 * connection running a parameterised query, and a refused password reported through the server's
 * SQLSTATE. The last two need the database reachable at URL with the given credentials.
 */
package NorraVia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

// Needs the local PostgreSQL 15 with user, password and database "norravia" (see README).
class AlloyDbConnectorTest {

    private static final String URL = "jdbc:alloydb:Server=127.0.0.1;Port=5432;Database=norravia;";

    @Test
    void tellsItsUrls() {
        assertTrue(AlloyDbConnector.isAlloyDbUrl(URL));
        // A URL carrying the driver's full class-name prefix also counts, while a plain postgresql
        // URL, null and the empty string do not.
        assertTrue(AlloyDbConnector.isAlloyDbUrl("jdbc:cdata.jdbc.alloydb.AlloyDBDriver:Server=h"));
        assertFalse(AlloyDbConnector.isAlloyDbUrl("jdbc:postgresql://127.0.0.1:5432/norravia"));
        assertFalse(AlloyDbConnector.isAlloyDbUrl(null));
        assertFalse(AlloyDbConnector.isAlloyDbUrl(""));
    }

    @Test
    void connectsAndQueriesWithParameter() throws Exception {
        try (Connection c = new AlloyDbConnector(new ConnectorConfig(URL, "norravia", "norravia")).connect();
                PreparedStatement st = c.prepareStatement("SELECT current_database(), ? || '!'")) {
            st.setString(1, "hello");
            try (ResultSet rs = st.executeQuery()) {
                assertTrue(rs.next());
                assertEquals("norravia", rs.getString(1));
                assertEquals("hello!", rs.getString(2));
            }
        }
    }

    @Test
    void wrongPasswordIsRefusedByServer() {
        AlloyDbConnector connector = new AlloyDbConnector(new ConnectorConfig(URL, "norravia", "wrong"));
        // connect itself throws here, so the refusal comes back as a SQLException from the server
        // rather than from a later query.
        SQLException e = assertThrows(SQLException.class, connector::connect);
        assertEquals("28P01", e.getSQLState()); // invalid_password
    }
}
