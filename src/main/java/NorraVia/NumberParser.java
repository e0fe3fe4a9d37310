package NorraVia;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Parsing and formatting helpers for setting values.
 */
public class NumberParser {

    public static boolean toBoolean(String s, boolean def) {
        if (TextUtil.isEmpty(s))
            return def;
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1");
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return TextUtil.equalsIgnoreCase(a, b);
    }

    public static String ifEmpty(String s, String def) {
        return TextUtil.isEmpty(s) ? def : s;
    }

    public static boolean isEmpty(String s) {
        return TextUtil.isEmpty(s);
    }

    public static String join(List<String> values) {
        return String.join(",", values);
    }

    public static boolean contains(String[] values, String value) {
        for (String v : values)
            if (TextUtil.equalsIgnoreCase(v, value))
                return true;
        return false;
    }

    public static String format(String pattern, String[] args) {
        return Utils.format(pattern, args);
    }

    public static String urlEncode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * Epoch milliseconds of an ISO date or date-time read as UTC, or def when it is no date.
     */
    public static long parseDate(String s, long def) {
        try {
            return DateTimeValue.parse(s, true, true).getTime();
        } catch (ServiceException e) {
            return def;
        }
    }

    public static String formatDate(long time, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    /**
     * def for an empty value; a value that is no number is an error.
     */
    public static int parseInt(String s, int def) throws ServiceException {
        if (TextUtil.isEmpty(s))
            return def;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new ServiceException("parse", "Invalid integer value: " + s, e);
        }
    }

    /**
     * The text of an error for a log line: its code when it has one, then its message.
     */
    public static String errorText(Throwable e) {
        String code = e instanceof DriverException ? ((DriverException) e).getCode() : null;
        String msg = TextUtil.getMessage(e);
        return TextUtil.isEmpty(code) ? msg : "[" + code + "] " + msg;
    }
}
