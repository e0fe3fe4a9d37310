package NorraVia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The project's HTTP client: sends one request at a time, keeps the answer's status, body and the
 * cookies the server set (by name), and sends the cookies it holds with every request.
 */
public class AsnWriter {

    private final Hashtable<String, String> cookies;
    private final Object lock;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private int timeout;
    private int status;
    private String statusLine;
    private byte[] responseBytes;

    /**
     * @param cookies the cookie table to send and to fill with the server's cookies; null starts empty
     * @param lock the object requests are serialized on
     */
    public AsnWriter(Hashtable<String, String> cookies, Object lock) {
        this.cookies = cookies == null ? new Hashtable<>() : cookies;
        this.lock = lock;
    }

    // Connect and read timeout in milliseconds; 0 waits without limit.
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * GETs url; an error status fails with the status line.
     */
    public void get(String url) throws IOException {
        if (send("GET", url, null) >= 400) {
            throw new IOException(statusLine);
        }
    }

    /**
     * Sends a request and reads the whole answer, whatever its status.
     *
     * @return the status code
     */
    public int send(String method, String url, byte[] body) throws IOException {
        synchronized (lock) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setRequestMethod(method);
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
                if (!cookies.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<String, String> c : cookies.entrySet()) {
                        sb.append(sb.length() > 0 ? "; " : "").append(c.getKey()).append('=').append(c.getValue());
                    }
                    conn.setRequestProperty("Cookie", sb.toString());
                }
                if (body != null) {
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                }
                status = conn.getResponseCode();
                statusLine = status + " " + conn.getResponseMessage();
                // Set-Cookie: name=value; attributes... keeps name and value only
                for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                    if (!"Set-Cookie".equalsIgnoreCase(h.getKey())) {
                        continue;
                    }
                    for (String c : h.getValue()) {
                        String pair = c.split(";", 2)[0];
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                        }
                    }
                }
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                responseBytes = in == null ? new byte[0] : in.readAllBytes();
                if (in != null) {
                    in.close();
                }
                return status;
            } finally {
                conn.disconnect();
            }
        }
    }

    // Status code and reason, e.g. "401 Unauthorized".
    public String getStatusLine() {
        return statusLine;
    }

    public byte[] getResponseBytes() {
        return responseBytes;
    }

    public Hashtable<String, String> getCookies() {
        return cookies;
    }
}
