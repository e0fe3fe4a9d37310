package NorraVia;

/**
 * Text helpers.
 */
public class TextUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String coalesce(String s, String def) {
        return s == null ? def : s;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * The message of a throwable, or its class name when it has none.
     */
    public static String getMessage(Throwable e) {
        if (e == null)
            return null;
        return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
    }

    /**
     * The first throwable of the given type in the cause chain, starting with e itself.
     */
    public static Throwable findCause(Throwable e, Class type) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (type.isInstance(t))
                return t;
            if (t.getCause() == t)
                break;
        }
        return null;
    }
}
