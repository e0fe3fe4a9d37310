/*
 * The context holds the items customer, _feeds and _cfg, plus a current item whose name is "Bob"
 * and whose key attribute holds "name". eval parses the text against that context and evaluates
 * it. The tests cover bracketed attribute references, function chains and the call form, backslash
 * escapes, and error messages.
 */
package NorraVia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TemplateParserTest {

    private static ScriptItem item(String name, String value) {
        ScriptItem item = new ScriptItem();
        item.setAttribute(name, value);
        return item;
    }

    private static ScriptContext context() {
        ScriptContext c = new ScriptContext(null);
        c.setItem("customer", item("name", "Ann"));
        // This _feeds item is what "[@title]" reads.
        c.setItem("_feeds", item("title", "News"));
        c.setItem("_cfg", item("lang", "en"));
        ScriptItem current = item("name", "Bob");
        // Because key holds "name", "[[key]]" first resolves to "name" and then to Bob.
        current.setAttribute("key", "name");
        c.setCurrentItem(current);
        return c;
    }

    private static String eval(String text) throws ServiceException {
        ScriptContext c = context();
        return new TemplateParser(text, c).evaluate(c);
    }

    @Test
    void itemsCurrentAndFeeds() throws Exception {
        assertEquals("Dear Ann!", eval("Dear [customer.name]!"));
        assertEquals("Bob", eval("[name]"));
        assertEquals("News", eval("[@title]"));
        // Spaces inside the brackets are ignored: "[ name ]" reads the current item.
        assertEquals("en/Bob", eval("[_cfg.lang]/[ name ]"));
        // the nested formatter gives the attribute name
        assertEquals("Bob", eval("[[key]]"));
        // A missing attribute on an existing item makes the whole result null, not the text
        // "null".
        assertNull(eval("[customer.none]"));
    }

    @Test
    void functionChainAndCallForm() throws Exception {
        // Attributes pass through a pipe chain; a quoted argument containing a comma stays one
        // argument, and single quotes work as well.
        assertEquals("Hi Ann.", eval("Hi [customer.name | nullsafe(\"a, b\") | nullsafe]."));
        assertEquals("<x y>", eval("<[nullsafe('x y')]>"));
        // The call form item.function(args) passes the attribute as the first argument.
        assertEquals("Ann", eval("[customer.nullsafe(name, 'p')]"));
        assertNull(eval("[customer.none | nullsafe]"));
        FormatterException e = assertThrows(FormatterException.class, () -> eval("[name | upper]"));
        assertTrue(e.getMessage().startsWith("Unknown function upper."));
    }

    @Test
    void plainText() throws Exception {
        // The escapes \[, \], \\ and \n become their plain characters, while an unknown escape
        // such as \x keeps its backslash.
        assertEquals("a [b] \\ c\nd\\x", eval("a \\[b\\] \\\\ c\\nd\\x"));
        assertEquals("[[x]]", eval("\\[\\[x\\]\\]"));
        // Text without formatters needs no context, whereas a formatter with a null context fails,
        // as the last error shows.
        assertEquals("[x]", new TemplateParser("\\[x\\]", null).evaluate(null));
        // a trailing backslash is kept
        assertEquals("C:\\dir\\", eval("C:\\dir\\"));
    }

    @Test
    void errors() {
        assertEquals("Item missing specified in the formatter, does not exist.",
            assertThrows(ScriptException.class, () -> eval("[missing.x]")).getMessage());
        assertEquals("Malformed formatter. Evaluating [a",
            assertThrows(FormatterException.class, () -> eval("[a")).getMessage());
        assertEquals("Invalid formatter, attribute name must be specified.",
            assertThrows(FormatterException.class, () -> eval("[]")).getMessage());
        assertEquals("Strings with formatters can only be evaluated at runtime.",
            assertThrows(FormatterException.class, () -> new TemplateParser("[a]", null).evaluate(null)).getMessage());
    }
}
