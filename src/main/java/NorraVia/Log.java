package NorraVia;

import java.util.ArrayList;
import java.util.List;

/**
 * A session's log: its lines in the order written.
 */
public class Log {

    private final List<String> lines = new ArrayList<>();

    public static Log of(Session session) {
        return session.log;
    }

    /** Adds the text as one line, prefixed with the level. */
    public void write(String text, LogLevel level) {
        lines.add(level + ": " + text);
    }

    public List<String> getLines() {
        return lines;
    }
}
