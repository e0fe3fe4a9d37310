package NorraVia;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The context templates are evaluated in: items by name, the current item, and services by
 * name. It is also the location that script errors report.
 */
public class ScriptContext implements SourceLocation, ServiceContext {

    private final Map<String, ScriptItem> items = new HashMap<>();
    private final Map<String, Object> services = new HashMap<>();
    private ScriptItem currentItem = null;

    /**
     * The "file.service" writes files into the given folder.
     */
    public ScriptContext(File folder) {
        services.put("file.service", new FileService(folder));
    }

    public ScriptItem getItem(String name) {
        return items.get(name);
    }

    public void setItem(String name, ScriptItem item) {
        items.put(name, item);
    }

    /**
     * The feed item is an item like the others, such as "_feeds".
     */
    public ScriptItem getFeedItem(String name) {
        return getItem(name);
    }

    public ScriptItem getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(ScriptItem item) {
        currentItem = item;
    }

    @Override
    public Object getService(String name) {
        return services.get(name);
    }
}
