/*
 * Sends a GET through a ProviderConnection and turns the JSON answer into one PropertyPool per
 * row. In search mode the url gains the entity set and any select, filter, top and expand options.
 * The answer's "d" object supplies the entities, and either each entity or each child under a
 * nested property becomes a row of its scalar values.
 */
package NorraVia;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GETs an OData v2 entity set (or a url as given) and returns one PropertyPool per entity.
 */
public class SearchOperation {

    /**
     * Pairs of a pool key and its OData option, in the order they are appended; with select set
     * and top "5", the query is ?$select=...&$top=5.
     */
    private static final String[][] QUERY_OPTIONS = {{"select", "$select"}, {"filter", "$filter"}, {"top", "$top"}, {"expand", "$expand"}};

    PropertyPool[] execute(ProviderConnection conn, PropertyPool pool) throws ProviderException {
        String url = pool.get("url");
        // Only urltype "search", in any case, builds a query string; any other mode, such as
        // "direct", sends the url unchanged.
        if (Utils.equalsIgnoreCase(pool.get("urltype"), "search")) {
            url += NumberParser.ifEmpty(pool.get("entityset"), "");
            StringBuilder query = new StringBuilder();
            for (String[] option : QUERY_OPTIONS) {
                String value = pool.get(option[0]);
                if (!Utils.isNullOrEmpty(value)) {
                    // The first option present gets '?' and later ones get '&'; empty or missing
                    // options are skipped, and each value is url-encoded.
                    query.append(query.length() == 0 ? '?' : '&').append(option[1]).append('=').append(NumberParser.urlEncode(value));
                }
            }
            url += query;
        }

        AsnWriter client = conn.newClient();
        client.setHeader("Accept", "application/json");
        if (!Utils.isNullOrEmpty(pool.get("OAuthAccessToken"))) {
            client.setHeader("Authorization", "Bearer " + pool.get("OAuthAccessToken"));
        }
        if (!Utils.isNullOrEmpty(pool.get("header:name"))) {
            client.setHeader(pool.get("header:name"), pool.get("header:value"));
        }
        // A status of 400 or more makes send throw before parsing, and an answer without a "d"
        // object makes getJSONObject throw.
        JSONObject d = new JSONObject(conn.send(client, "GET", url, null)).getJSONObject("d");

        // {"d":{"results":[...]}} holds a list, {"d":{...}} one entity
        JSONArray entities = d.has("results") ? d.getJSONArray("results") : new JSONArray().put(d);
        // The rows may be the entities nested under a property of each entity
        String nested = NumberParser.ifEmpty(pool.get("pushOnNavigation"), pool.get("repeatPath"));
        List<PropertyPool> rows = new ArrayList<>();
        for (int i = 0; i < entities.length(); i++) {
            if (Utils.isNullOrEmpty(nested)) {
                rows.add(toPool(entities.getJSONObject(i)));
                continue;
            }
            // An entity without the nested property, or whose value is neither an array nor an
            // object holding a results array, adds no rows.
            Object children = entities.getJSONObject(i).opt(nested);
            if (children instanceof JSONObject) {
                children = ((JSONObject) children).optJSONArray("results");
            }
            if (children instanceof JSONArray) {
                for (int j = 0; j < ((JSONArray) children).length(); j++) {
                    rows.add(toPool(((JSONArray) children).getJSONObject(j)));
                }
            }
        }
        return rows.toArray(new PropertyPool[0]);
    }

    // Scalar properties as text; null, nested objects and arrays are left out.
    private static PropertyPool toPool(JSONObject entity) {
        PropertyPool row = new PropertyPool();
        for (String key : entity.keySet()) {
            Object value = entity.get(key);
            if (!(value instanceof JSONObject || value instanceof JSONArray || value == JSONObject.NULL)) {
                row.set(key, value.toString());
            }
        }
        return row;
    }
}
