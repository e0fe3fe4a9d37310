/*
 * Formats a value by running a chain of operations: the first one formats an item or a column, and
 * each later one reformats the string the previous one returned. first gives the value passed to
 * that first operation, source names the item or result set, and mode picks item (0) or column (1)
 * formatting. With no steps the result is an empty string.
 */
package NorraVia;

import java.util.Vector;

class TemplateFormatter {

    Expression first;
    Expression source;
    // 0 formats an item, 1 formats a column
    int mode = 0;
    /**
     * Formatter operations, applied in order; each one after the first
     * works on the result of the previous one.
     */
    Vector steps = new Vector<>();

    public String format(ScriptContext c, SourceLocation lc) throws ServiceException {
        String ret = "";
        for (int i = 0; i < steps.size(); i++) {
            FormatOperation op = (FormatOperation) steps.elementAt(i);
            if (i == 0) {
                String val = this.first == null ? null : this.first.evaluate(c);
                if (this.mode == 0) {
                    ScriptItem item = null;
                    int valuemode = 2;
                    boolean staged = false;

                    if (this.source == null) {
                        staged = true;
                        item = c.getCurrentItem();
                        // With no source, a value such as "@title" switches to the item named
                        // _feeds and valuemode 4, and formatItem then receives "title" without the
                        // '@'.
                        if (val != null && val.length() > 0 && val.charAt(0) == '@') {
                            valuemode = 4;
                            item = c.getFeedItem("_feeds");
                        }
                    } else {
                        // An item name starting with an underscore marks the lookup as staged,
                        // while the current item, used when there is no source, is always staged.
                        if (this.source.evaluate(c).startsWith("_")) {
                            staged = true;
                        }
                        item = c.getItem(this.source.evaluate(c));
                        if (item == null) {
                            throw new ScriptException("rsb:format", "Item " + this.source.evaluate(c) + " specified in the formatter, does not exist.", lc);
                        }
                    }
                    if (valuemode == 4) {
                        ret = op.formatItem(c, item, staged, val.substring(1), valuemode);
                    } else {
                        ret = op.formatItem(c, item, staged, val, valuemode);
                    }
                } else if (this.mode == 1) {
                    String resultset = null;
                    if (this.source != null) {
                        resultset = this.source.evaluate(c);
                    }
                    ret = op.formatColumn(c, resultset, val);
                }
            } else {
                ret = op.format(c, ret);
            }
        }
        return ret;
    }
}
