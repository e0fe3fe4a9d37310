package NorraVia;

import java.util.HashMap;
import java.util.Map;

/**
 * An item of a script context: its attributes by name.
 */
public class ScriptItem {

    private final Map<String, String> attributes = new HashMap<>();

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }
}
