package NorraVia;

/**
 * One step of a formatter. The first step formats an item's attribute (formatItem) or a
 * function call (formatColumn); each later step formats the previous result (format).
 */
interface FormatOperation {

    String formatItem(ScriptContext c, ScriptItem item, boolean staged, String attribute, int valuemode) throws ServiceException;

    String formatColumn(ScriptContext c, String resultset, String function) throws ServiceException;

    String format(ScriptContext c, String value) throws ServiceException;
}
