package NorraVia;

/**
 * Fills {0}, {1}, ... in a pattern with the text of the arguments.
 */
public class MessageFormatter {

    public static String format(String pattern, Object... args) {
        if (pattern == null || args == null)
            return pattern;
        String result = pattern;
        for (int i = 0; i < args.length; i++)
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        return result;
    }
}
