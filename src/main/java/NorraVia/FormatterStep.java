package NorraVia;

import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

/**
 * A step of a formatter. The plain step gives an item's attribute; a named step applies the
 * StringFunction of that name, with its parameters evaluated, to the attribute or to the
 * previous step's result.
 */
class FormatterStep implements FormatOperation {

    /**
     * The functions formatters can call, by name.
     */
    private static final Map<String, StringFunction> FUNCTIONS = Map.of("nullsafe", new NullSafeStringFunction());

    // null for the plain step
    private final String name;
    // Expressions, one per parameter
    private final Vector params;
    // the text the step was parsed from, for error messages
    private final String source;
    private final ScriptContext context;

    public FormatterStep(ScriptContext context, String source) {
        this(null, new Vector(), source, context);
    }

    public FormatterStep(String name, Vector params, String source, ScriptContext context) {
        this.name = name;
        this.params = params;
        this.source = source;
        this.context = context;
    }

    @Override
    public String formatItem(ScriptContext c, ScriptItem item, boolean staged, String attribute, int valuemode) throws ServiceException {
        return format(c, item.getAttribute(attribute));
    }

    /**
     * The call form "[f(a, b)]" gives f applied to a, with b as its parameter. With an item
     * before the name, as in "[item.f(a, b)]", a names an attribute of that item.
     */
    @Override
    public String formatColumn(ScriptContext c, String resultset, String function) throws ServiceException {
        String[] args = evaluateParams(c);
        String input = args.length == 0 ? null : args[0];
        if (resultset != null) {
            ScriptItem item = c.getItem(resultset);
            if (item == null)
                throw new ScriptException("rsb:format", "Item " + resultset + " specified in the formatter, does not exist.", context);
            input = item.getAttribute(input);
        }
        if (args.length > 0)
            args = Arrays.copyOfRange(args, 1, args.length);
        return find(function).evaluate(input, args);
    }

    @Override
    public String format(ScriptContext c, String value) throws ServiceException {
        if (name == null)
            return value;
        return find(name).evaluate(value, evaluateParams(c));
    }

    private String[] evaluateParams(ScriptContext c) throws ServiceException {
        String[] args = new String[params.size()];
        for (int i = 0; i < args.length; i++)
            args[i] = ((Expression) params.elementAt(i)).evaluate(c);
        return args;
    }

    private StringFunction find(String function) throws FormatterException {
        StringFunction f = FUNCTIONS.get(function);
        if (f == null)
            throw new FormatterException("rsb:format", "Unknown function " + function + ". Evaluating " + source, context);
        return f;
    }
}
