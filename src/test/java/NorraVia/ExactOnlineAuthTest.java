/*
 * Tests ExactOnlineAuthenticator and ExactOnlineHelper against a local ExactOnlineStubServer that
 * knows one company database, user, password, access token and division. Each test gets fresh
 * settings registered in a RequestContext under "connection" and a PropertyPool holding the token,
 * then checks login cookies, the cached division lookup, token errors, and how service URLs come
 * from region, version and an overriding url.
 */
package NorraVia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ExactOnlineAuthTest {

    /**
     * The stub accepts only these credentials and this token, and reports 4711 as the division.
     */
    private final ExactOnlineStubServer server = new ExactOnlineStubServer("acme", "ann", "s3cret", "tok", "4711");
    private final ConnectionSettings settings = new ConnectionSettings();
    private final RequestContext conn = new RequestContext();
    private final PropertyPool pool = new PropertyPool();

    @BeforeEach
    void setUp() throws Exception {
        // start returns the stub's base URL, used as the url setting so requests reach the stub.
        settings.set("url", server.start());
        settings.set("companydb", "acme");
        settings.set("user", "ann");
        // The helpers read this same settings object through the context, so later set calls in a
        // test are seen without registering it again.
        conn.setObject("connection", settings);
        pool.set("OAuthAccessToken", "tok");
    }

    @AfterEach
    void tearDown() {
        server.stop();
    }

    @Test
    void loginStoresCookieAndSendsItLater() throws Exception {
        settings.set("password", "s3cret");
        new ExactOnlineAuthenticator().authenticate(conn);
        String cookies = conn.getProperty("cookies");
        // The session cookie value has 36 hex-and-dash characters, UUID-shaped.
        assertTrue(cookies.matches("SessionId=[0-9a-f-]{36}"), cookies);

        assertEquals("4711", ExactOnlineHelper.resolveDivisionDefault(conn, pool));
        // The stub records the last Cookie header, proving the division request carried the login
        // cookie.
        assertEquals(cookies, server.lastCookie);
    }

    @Test
    void refusedLogin() {
        settings.set("password", "wrong");
        HttpStatusException e = assertThrows(HttpStatusException.class, () -> new ExactOnlineAuthenticator().authenticate(conn));
        assertEquals(401, e.getStatus());
        assertTrue(e.getMessage().contains("401 Unauthorized"));
        assertNull(conn.getProperty("cookies"));
    }

    @Test
    void divisionLookupIsCached() throws Exception {
        assertEquals("4711", ExactOnlineHelper.resolveDivisionDefault(conn, pool));
        // The resolved division is cached in settings under _division.
        assertEquals("4711", settings.get("_division"));
        // With the stub stopped, the next lookup can only succeed from that cache.
        server.stop();
        // no request now: the server is gone
        assertEquals("4711", ExactOnlineHelper.resolveDivisionDefault(conn, pool));
        // An explicit Division setting wins over the cached value, and an explicit argument to
        // resolveDivision wins over both.
        settings.set("Division", "12");
        assertEquals("12", ExactOnlineHelper.resolveDivisionDefault(conn, pool));
        assertEquals("99", ExactOnlineHelper.resolveDivision(conn, pool, "99"));
        // Started again so tearDown stops a running server.
        server.start();
    }

    @Test
    void missingOrRefusedToken() throws Exception {
        PropertyPool empty = new PropertyPool();
        // With no OAuthAccessToken in the pool the call fails with code 327683 and a message
        // naming the setting.
        ProviderException e = assertThrows(ProviderException.class, () -> ExactOnlineHelper.resolveDivision(conn, empty, "99"));
        assertEquals("327683", e.getCode());
        assertTrue(e.getMessage().startsWith("OAuthAccessToken is required"));

        // a 401 resets the session and is thrown
        settings.set("cookies", "SessionId=old");
        // A token the stub refuses yields 401; the old cookie is cleared while the user setting
        // survives.
        pool.set("OAuthAccessToken", "stale");
        HttpStatusException h = assertThrows(HttpStatusException.class, () -> ExactOnlineHelper.resolveDivisionDefault(conn, pool));
        assertEquals(401, h.getStatus());
        assertNull(settings.get("cookies"));
        assertEquals("ann", settings.get("user"));
    }

    @Test
    void urlSettingOverridesRegionalDefault() throws Exception {
        String url = settings.get("url");
        // Without url, Region picks the host; v1 is the default version and the division follows
        // it.
        settings.set("url", null);
        settings.set("Region", "The Netherlands");
        assertEquals("https://start.exactonline.nl/api/v1/42/crm/Accounts", ExactOnlineHelper.buildServiceUrl("/crm/Accounts", false, conn, pool, "42"));
        assertEquals("https://start.exactonline.nl/api/v1/42/crm/Accounts", ExactOnlineHelper.buildDivisionUrl("/crm/", false, conn, "Accounts", pool, "42"));
        settings.set("version", "v2");
        // An empty division leaves just the version before the path.
        assertEquals("https://start.exactonline.nl/api/v2/current/Me", ExactOnlineHelper.buildPath(conn, "The Netherlands", "", "current/Me"));

        settings.set("url", url);
        // A set url replaces the regional host even for another Region, and the path's leading
        // slash is not doubled.
        assertEquals(url + "/api/v2/42/hrm/Departments", ExactOnlineHelper.buildPath(conn, "Germany", "42", "/hrm/Departments"));
        settings.set("version", null);
        // beta true inserts beta between version and division.
        assertEquals(url + "/api/v1/beta/42/crm/Accounts", ExactOnlineHelper.buildServiceUrl("/crm/Accounts", true, conn, pool, "42"));
        // the current division is looked up on the custom url
        assertEquals(url + "/api/v1/4711/crm/Accounts", ExactOnlineHelper.buildDivisionUrl("/crm/", false, conn, "Accounts", pool, "ExactOnline"));
    }
}
