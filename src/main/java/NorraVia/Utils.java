/*
 * Static string and type helpers, most forwarding to TextUtil or MessageFormatter, plus a property
 * copy between two PropertyPools.
 */
package NorraVia;

/**
 * General helpers.
 */
public class Utils {

    public static boolean isNullOrEmpty(String s) {
        return TextUtil.isEmpty(s);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return TextUtil.equalsIgnoreCase(a, b);
    }

    public static boolean contains(String s, String part, boolean ignoreCase) {
        if (s == null || part == null)
            return false;
        // Null on either side was already answered false; for ignoreCase both are lowercased
        // before the substring test, e.g. contains("Hello", "ELL", true) is true.
        return ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part);
    }

    public static boolean containsIgnoreCase(String s, String part) {
        return contains(s, part, true);
    }

    public static String format(String pattern, String[] args) {
        return MessageFormatter.format(pattern, (Object[]) args);
    }

    public static String getMessage(Throwable e) {
        return TextUtil.getMessage(e);
    }

    public static boolean isInstanceOf(Object o, Class type) {
        return type.isInstance(o);
    }

    /**
     * Copies the properties of one pool into another; set ones stay unless overwrite is true.
     */
    public static void copyProperties(PropertyPool from, PropertyPool to, boolean overwrite) {
        // Only names from.getNames() lists are visited; without overwrite a name is copied only
        // when to has no value, so to holding Timeout=5 keeps 5.
        for (String name : from.getNames())
            if (overwrite || to.get(name) == null)
                to.set(name, from.get(name));
    }
}
