package NorraVia;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * A connection to a service: holds the objects of a request (its ConnectionSettings under
 * "connection") and sends the HTTP requests, with the session cookies applied from its properties.
 */
public class ProviderConnection {

    private final Hashtable<String, Object> objects = new Hashtable<>();
    private final Hashtable<String, String> cookies = new Hashtable<>();

    public Object getObject(String name) {
        return objects.get(name);
    }

    public void setObject(String name, Object value) {
        objects.put(name, value);
    }

    public String getProperty(String name) {
        return ((ConnectionSettings) getObject("connection")).get(name);
    }

    public void setProperty(String name, String value) {
        ((ConnectionSettings) getObject("connection")).set(name, value);
    }

    /**
     * Makes the cookies property (name=value pairs, one a line) the cookies of later requests.
     */
    public void applyProperties() {
        cookies.clear();
        String text = getProperty("cookies");
        if (text != null) {
            for (String pair : text.split("\r\n")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
    }

    public PropertyPool newPropertyPool() {
        return new PropertyPool();
    }

    public PropertyPool[] execute(SearchOperation operation, PropertyPool pool) throws ProviderException {
        return operation.execute(this, pool);
    }

    // A client that sends this connection's cookies and keeps the ones the server sets.
    AsnWriter newClient() {
        return new AsnWriter(cookies, this);
    }

    /**
     * Sends a request with client and returns the answer's text; a status of 400 or more fails
     * with the status line.
     */
    String send(AsnWriter client, String method, String url, String body) throws ProviderException {
        int status;
        try {
            status = client.send(method, url, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ProviderException("-1", method + " " + url + ": " + e, e);
        }
        if (status >= 400) {
            throw new HttpStatusException(status, client.getStatusLine());
        }
        return new String(client.getResponseBytes(), StandardCharsets.UTF_8);
    }
}
