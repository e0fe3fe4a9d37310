/*
 * Stores string properties in two maps with the same lower-cased keys: one keeps the name as last
 * written, the other its value, so get and remove match a name in any case.
 */
package NorraVia;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named string properties; names are case-insensitive.
 */
public class PropertyPool {

    private final Map<String, String> names = new LinkedHashMap<String, String>();
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public String get(String name) {
        return values.get(name.toLowerCase());
    }

    public void set(String name, String value) {
        // Setting "Url" after "url" replaces both entries, and getNames returns "Url" in the first
        // place "url" took.
        names.put(name.toLowerCase(), name);
        values.put(name.toLowerCase(), value);
    }

    public void remove(String name) {
        names.remove(name.toLowerCase());
        values.remove(name.toLowerCase());
    }

    /**
     * The names, in the order they were first set.
     */
    public String[] getNames() {
        return names.values().toArray(new String[0]);
    }
}
