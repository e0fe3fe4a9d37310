package NorraVia;

/**
 * Reports errors that are handled without being thrown on.
 */
public class ErrorLogger {

    public static void log(Throwable e) {
        System.err.println("[error] " + TextUtil.getMessage(e));
    }
}
