/*
 * Logs in by posting the company database, user name and password as one JSON object to the Login
 * path under the connection's url property, then copies the cookies from http.getCookies() into
 * the connection. They are stored as a single "cookies" property of name=value entries, and
 * applyProperties is called only after that property is set.
 */
package NorraVia;

import java.util.Enumeration;
import java.util.Hashtable;

public class ExactOnlineAuthenticator extends HttpAuthenticatorBase implements Authenticator {

    @Override
    public void authenticate(ProviderConnection caller) throws ProviderException {
        String url = caller.getProperty("url");
        // The slash is added only when missing, so both .../svc and .../svc/ end up as
        // .../svc/Login.
        if (url != null && !url.endsWith("/")) {
            url = url + '/';
        }
        url = url + "Login";

        //log in with the configured credentials
        String json = "{" + Utils.format(
                "\"CompanyDB\": \"{0}\", \"UserName\": \"{1}\", \"Password\": \"{2}\"",
                new String[]{
                        escapeJson(caller.getProperty("companydb")),
                        escapeJson(caller.getProperty("user")),
                        escapeJson(caller.getProperty("password"))}
        ) + "}";
        sendRequest(caller, json, "POST", url, null, false, true);

        // Set cookie in connection
        StringBuilder cookies = new StringBuilder();

        // Set as connection property for later use
        Hashtable ht = http.getCookies();
        Enumeration names = ht.keys();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            // No separator goes before the first entry, so two cookies give name=value, CRLF,
            // name=value with no leading or trailing break.
            cookies.append(cookies.length() > 0 ? "\r\n" : "")
                    .append(name + "=" + ht.get(name));
        }

        caller.setProperty("cookies", cookies.toString());
        caller.applyProperties();
    }

    // Escapes backslashes and quotes so a value cannot break out of its JSON string
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public String getCredentialsTag() {
        return "";
    }
}
