package NorraVia;

import java.util.Map;

/**
 * Base of the authenticators that log in with an HTTP request; http is the client of the last one.
 */
public class HttpAuthenticatorBase {

    protected AsnWriter http;

    /**
     * Sends one request for caller.
     *
     * @param headers extra request headers, may be null
     * @param sendCookies whether the connection's cookies go with it; without them, http holds only
     *        the cookies the server set
     * @param json whether body is JSON
     * @return the answer's text
     */
    protected String sendRequest(ProviderConnection caller, String body, String method, String url,
            Map<String, String> headers, boolean sendCookies, boolean json) throws ProviderException {
        http = sendCookies ? caller.newClient() : new AsnWriter(null, caller);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                http.setHeader(h.getKey(), h.getValue());
            }
        }
        if (json) {
            http.setHeader("Content-Type", "application/json");
        }
        return caller.send(http, method, url, body);
    }
}
