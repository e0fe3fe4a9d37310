package NorraVia;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A point in time in milliseconds, with parsing and formatting.
 */
public class DateTimeValue {

    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"};

    private final long time;

    public DateTimeValue(long time) {
        this.time = time;
    }

    public static DateTimeValue now() {
        return new DateTimeValue(System.currentTimeMillis());
    }

    public long getTime() {
        return time;
    }

    /**
     * Parses an ISO date or date-time; utc chooses UTC over the local zone, lenient lets the text
     * have more after the date (a zone, say) that is left out.
     */
    public static DateTimeValue parse(String text, boolean utc, boolean lenient) throws ServiceException {
        String s = text.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            f.setLenient(false);
            f.setTimeZone(utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s, pos);
            if (d != null && (pos.getIndex() == s.length() || lenient))
                return new DateTimeValue(d.getTime());
        }
        throw new ServiceException("parse", "Invalid date: " + text);
    }

    /**
     * Formats in the local zone.
     */
    public String format(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
