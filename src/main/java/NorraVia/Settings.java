/*
 * Holds process-wide integer settings in one shared instance keyed by SettingKey; every read and
 * write is synchronized, and -1 means unset in both directions.
 */
package NorraVia;

import java.util.EnumMap;
import java.util.Map;

/**
 * Global integer settings; -1 when unset.
 */
public class Settings {

    public static final Settings instance = new Settings();

    private final Map<SettingKey, Integer> values = new EnumMap<SettingKey, Integer>(SettingKey.class);

    public synchronized int getInt(SettingKey key) {
        Integer v = values.get(key);
        // An absent key reads as -1, so -1 is never stored: set removes the key instead.
        return v == null ? -1 : v;
    }

    /**
     * -1 unsets the value.
     */
    public synchronized void set(SettingKey key, int value) {
        if (value == -1)
            values.remove(key);
        else
            values.put(key, value);
    }
}
