/*
 * Runs a local plain-HTTP imitation on a loopback port: POST /Login sets a session cookie, GET
 * /api calls are checked against one fixed bearer token, Me is answered here and other paths go to
 * ExactOnlineStubData.
 */
package NorraVia;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the Exact Online REST service: POST /Login with the company, user and password it
 * was started with, GET /api/v1/current/Me, and the entity sets of ExactOnlineStubData, on a
 * 127.0.0.1 port chosen at start.
 */
public class ExactOnlineStubServer {

    private final String companyDb;
    private final String user;
    private final String password;
    private final String accessToken;
    private final String division;
    private HttpServer server;

    /** The Cookie header of the last request, null when it had none. */
    public volatile String lastCookie;

    public ExactOnlineStubServer(String companyDb, String user, String password, String accessToken, String division) {
        this.companyDb = companyDb;
        this.user = user;
        this.password = password;
        this.accessToken = accessToken;
        this.division = division;
    }

    /** Starts the server and returns its base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        lastCookie = ex.getRequestHeaders().getFirst("Cookie");
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.equals("/Login") && method.equals("POST")) {
            login(ex);
        } else if (!path.startsWith("/api/") || !method.equals("GET")) {
            reply(ex, 404, null);
        } else if (!("Bearer " + accessToken).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            reply(ex, 401, null);
        } else if (path.equals("/api/v1/current/Me")) {
            me(ex, query(ex));
        } else {
            String json = ExactOnlineStubData.answer(path, query(ex), ex.getRequestHeaders());
            reply(ex, json == null ? 404 : 200, json);
        }
    }

    // Checks the JSON credentials and opens a session with a fresh cookie
    private void login(HttpExchange ex) throws IOException {
        JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (companyDb.equals(body.optString("CompanyDB")) && user.equals(body.optString("UserName"))
                && password.equals(body.optString("Password"))) {
            ex.getResponseHeaders().add("Set-Cookie", "SessionId=" + UUID.randomUUID() + "; Path=/; HttpOnly");
            reply(ex, 200, new JSONObject().put("UserName", user).toString());
        } else {
            reply(ex, 401, null);
        }
    }

    // The current user, with only the $select fields when given
    private void me(HttpExchange ex, Map<String, String> query) throws IOException {
        JSONObject me = new JSONObject().put("CurrentDivision", Long.parseLong(division)).put("UserName", user);
        String select = query.get("$select");
        if (select != null) {
            JSONObject picked = new JSONObject();
            for (String field : select.split(",")) {
                picked.put(field.trim(), me.opt(field.trim()));
            }
            me = picked;
        }
        reply(ex, 200, new JSONObject().put("d", new JSONObject().put("results", new JSONArray().put(me))).toString());
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
