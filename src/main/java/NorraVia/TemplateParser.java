package NorraVia;

import java.util.Vector;

/**
 * TemplateParser parses a string that contains a mix of formatter
 * expressions in square brackets and plain text.
 * <p/>
 * The parser outputs a vector of formatters and plain text strings.
 * You can evaluate the parsed output by calling the method evaluate().
 * If the string argument contains only plain text and no formatters,
 * evaluate() simply returns that plain text.
 * <p/>
 * Parsing is completed by calling finish(), which the constructors do
 * unless told otherwise.
 */

public class TemplateParser implements Expression {

	/**
	 * All text that was fed to parse(); returned by toString().
	 */
	private String source = "";

	/**
	 * If the parser encounters a formatter, it instantiates
	 * this member variable.
	 */
	private TemplateFormatter formatter = null;

	/**
	 * If the parser is looking at a function call, this member variable
	 * contains the name of the function.
	 */
	private String functionName = "";

	/**
	 * Vector of parsers for the parameters that are passed to the current
	 * function being parsed.
	 */
	private Vector parameters = new Vector();

	/**
	 * This string contains the text that will be returned by
	 * evaluate() - assuming we have a constant value.
	 */
	private String plainText = "";

	/**
	 * Parses the given string and finishes parsing.
	 */
	public TemplateParser (String s, ScriptContext context) throws FormatterException {
		
		this(s,context,false);

	}

	/**
	 * Parses the given string; finish() is only called when fill is false.
	 */
	public TemplateParser (String s, ScriptContext context, boolean fill) throws FormatterException {

		parts = new Vector();
		hasFormatters = false;
		this.context = context;
		plainText = "";
		// This is only the initial capacity; the buffer grows as needed.
		buffer = new StringBuffer(s.length()+32);
		parse(s);
		if (!fill)
			finish();

	}

	/**
	 * Parses more text and appends it to the source.
	 *
	 * @param s text to parse
	 */
	public void parse (String s) throws FormatterException {

		// Text is recorded even when it is empty, so toString() always shows all input fed so far.
		source = source + s;

		// If we were called with an empty string this
		// means "don't do anything".

		if (s.length() == 0) return;

		String val;

		// Walk through the string looking for formatter elements.

		for (int i = 0; i < s.length(); i++) {

			char c = s.charAt(i);

			switch (c) {
			case '\\':

				// In plain text a backslash escapes the next character;
				// inside a quoted parameter it starts an escape sequence.

				if (state == TEXT) {
					// savedState is the state the one-character escape returns to.
					savedState = state;
					state = BACKSLASH;
					continue;
				}
				else
					if (state == STRING || state == CHARACTER) {
						savedState = state;
						state = STARTESCAPEINSTRING;
						continue;
					}

					// Two backslashes in a row give a literal backslash.

					else
						if (state == BACKSLASH) {
							state = savedState;
							buffer.append('\\');
							continue;
						}

				break;

			case '[':
				if (state == TEXT) {
					hasFormatters = true;

					// Text before the bracket becomes its own part, so parts keep the input order.
					if (buffer.length() > 0)
						parts.addElement(buffer.toString()
							);

					formatter = new TemplateFormatter();
					buffer.setLength(0);
					state = FORMATTER;
					continue;
				}
				else
					if (savedState == TEXT && state == BACKSLASH) {
						buffer.append('[');
						state = savedState;
						continue;
					}
					else
						if (state == FORMATTER || state == EXPRESSION) {
							buffer.append('[');
							// Nested brackets stay in the buffer and are counted, so only the
							// matching bracket closes the formatter; "[a[b]]" reaches depth 1 at
							// the inner bracket and gives the item text "a[b]".
							nestingDepth++;
							continue;
						}
						else
							if (state == FUNCTION)
								throw new FormatterException (
									"rsb:format","Malformed formatter, formatter name must be specified. Evaluating "+source,
									context);

				break;

			case ']':

				if (state == EXPRESSION || state == FORMATTER) {
					if (nestingDepth == 0) {
						if (buffer.length() == 0)
							throw new FormatterException ("rsb:format","Invalid formatter, attribute name must be specified.",context);

						// The item text is parsed again on its own, so it may itself hold
						// formatters. The plain form gets a single step built from the context and
						// the whole input s.
						formatter.first = new TemplateParser(buffer.toString()
							.trim(),context);
						formatter.steps.addElement(new FormatterStep(context,s));
						parts.addElement(formatter);
						formatter = new TemplateFormatter();
						buffer.setLength(0);
						state = TEXT;
					}
					else {
						nestingDepth--;
						buffer.append(']');
					}
					continue;

					// A closing bracket after a function chain ends the
					// formatter and returns to text mode.

				}
				else
					if (state == FUNCTION) {

						String buf = buffer.toString()
							.trim();
						// An empty segment such as "[x|]" closes the formatter without adding a
						// step.
						if (buf.length() > 0)
							formatter.steps.addElement(new FormatterStep (
								buf,parameters,s,context));

						parts.addElement(formatter);
						formatter = new TemplateFormatter();
						// Parameters belong to one step, so a fresh vector keeps them from
						// carrying over into the next formatter.
						parameters = new Vector();
						buffer.setLength(0);
						state = TEXT;
						continue;
					}
					else
						if (savedState == TEXT && state == BACKSLASH) {
							buffer.append(']');
							state = savedState;
							continue;
						}
					break;

			case '|':
				if (state == EXPRESSION || state == FORMATTER){

					if (nestingDepth == 0) {

						if (buffer.length() == 0) {
							throw new FormatterException ("rsb:format","Invalid formatter, attribute name must be specified.", context);
						}

						val = buffer.toString()
							.trim();
						formatter.first = new TemplateParser(val,context);

						buffer.setLength(0);
						state = FUNCTION;
						continue;

					}

				}else
					if (state == FUNCTION) {
						val = buffer.toString()
							.trim();
						// An empty segment, as in "[x||f]", adds no step.
						if (val.length() > 0)

							formatter.steps.addElement(new FormatterStep(
								val,parameters,s,context));

						parameters = new Vector();
						buffer.setLength(0);
						state = FUNCTION;
						continue;
					}

				break;

				// Inside the item name of a formatter the "." separates
				// the item from the attribute that follows it. Anywhere
				// else it has no special meaning and is simply added to
				// the current string under construction.

				case '.':
			
					// Only the first '.' at depth 0 splits item from attribute; after it the state
					// is EXPRESSION, where further dots are kept as text.
					if (state == FORMATTER && nestingDepth == 0) {
						if (buffer.length() == 0)
							throw new FormatterException ("rsb:format","Invalid formatter, the item name is empty.",context);

						if (formatter.source != null)
							throw new FormatterException ("rsb:format","Invalid formatter",context);

						formatter.source = new TemplateParser(buffer.toString()
							.trim(),context);

						buffer.setLength(0);
						state = EXPRESSION;
						continue;

				}
				break;

			case '(':

				if (state == FUNCTION) {
					// The text after '|' up to '(' names the function whose arguments follow.
					functionName = buffer.toString()
						.trim();
					buffer.setLength(0);
					state = ARGUMENTS;
					continue;

				}else
					if ((state == FORMATTER || state == EXPRESSION) && nestingDepth == 0) {

						if (buffer.length() == 0) {
							throw new FormatterException ("rsb:format","Invalid formatter, class and function name must be specified.",context);
						}

						val = buffer.toString()
							.trim();
						// function call form of the formatter
						formatter.mode = 1;
						// The call form is marked with mode 1 and uses the fixed step name "FUNC"
						// for its argument list.
						formatter.first = new TemplateParser(val,context);
						buffer.setLength(0);
						functionName = "FUNC";
						state = ARGUMENTS;
						continue;

					}else
						if (state == ARGUMENTS) {
							// This is the case if we have nested parentheses
							parenDepth++;
							buffer.append('(');
							continue;

						}
					break;

			case ')':
				if (state == ARGUMENTS) {
					// This is the case if we have nested parentheses
					if (parenDepth == 0) {

						String value = buffer.toString()
							.trim();
						if (value.trim()
							.length() > 0) {
							parameters.addElement(new TemplateParser(value,context));

						}
						formatter.steps.addElement(new FormatterStep (
							functionName,parameters,s,context));

						functionName = "";
						parameters = new Vector();
						buffer.setLength(0);
						state = FUNCTION;
					}
					else {
						parenDepth--;
						buffer.append(')');
					}
					continue;

				}
				else
					if (state == QUOTED) {
						// the quoted parameter was already added when
						// its closing quote was seen
						formatter.steps.addElement(new FormatterStep (
							functionName,parameters,s,context));
						functionName = "";
						parameters = new Vector();
						String value = buffer.toString()
							.trim();
						if (value.length() > 0)
							throw new FormatterException ("rsb:format",
								"Parameter to an evaluator if quoted, should not have any other characters following it. Evaluating "+source,context);

						buffer.setLength(0);
						state = FUNCTION;
						continue;

					}

				break;

			case ',':
				if (state == ARGUMENTS) {
					// This is the case if we have nested parentheses
					if(parenDepth == 0) {
						// A comma always adds a parameter, even an empty one, while ')' adds the
						// last one only when it is non-empty; "f(,)" gives one empty parameter and
						// "f()" gives none.
						parameters.addElement(new TemplateParser(buffer.toString().trim(),context));

						buffer.setLength(0);
						state = ARGUMENTS;
					}
					else
						buffer.append(',');
					continue;

				}
				else
					if (state == QUOTED) {
						// the quoted parameter was already added when
						// its closing quote was seen
						String value = buffer.toString()
							.trim();
						// After a closing quote, only whitespace may come before the next ',' or
						// ')'.
						if (value.length() > 0)
							throw new FormatterException ("rsb:format", "Parameter to an evaluator if quoted, should not have any other characters following it. Evaluating "+source,context);

						buffer.setLength(0);
						state = ARGUMENTS;
						continue;

					}

				break;

			case '"':

				if (state == ARGUMENTS) {

					if(parenDepth == 0) {
						// Only a quote at parenthesis depth 0 opens a quoted parameter, and any
						// text gathered before it in that argument is dropped.
						buffer.setLength(0);
						state = STRING;
					}
					else
						buffer.append('"');
					continue;

				}else
					if (state == STARTESCAPEINSTRING) {
						buffer.append('"');
						state = savedState;
						continue;
					}
					else
						if (state == STRING) {
							// Quoted content is kept untrimmed, unlike unquoted arguments, which
							// are trimmed.
							parameters.addElement(new TemplateParser(buffer.toString(),context));
							buffer.setLength(0);
							state = QUOTED;
							continue;
						}

				break;

			case'\'':

				if (state == ARGUMENTS) {
					if( parenDepth == 0 ) {
						buffer.setLength(0);
						state = CHARACTER;
					}
					else
						buffer.append('\'');
					continue;

				}else
					if (state == STARTESCAPEINSTRING) {
						buffer.append('\'');
						state = savedState;
						continue;
					}
					else
						if (state == CHARACTER) {
							parameters.addElement(new TemplateParser(buffer.toString(),context));
							buffer.setLength(0);
							state = QUOTED;
							continue;
						}

				break;
			case 'r':

				// A backslash in plain text followed by r, n or t
				// gives the control character.

				if (state == BACKSLASH) {
					buffer.append('\r');
					state = savedState;
					continue;
				}
			break;

			case 'n':

				if (state == BACKSLASH) {
					buffer.append('\n');
					state = savedState;
					continue;
				}

			break;

			case 't':

				if (state == BACKSLASH) {
					buffer.append('\t');
					state = savedState;
					continue;
				}

			break;

			default:

				break;
			}
			// This character doesn't seem to have any meaning to the parser.
			// Let's just copy it to wherever we are - except if we are
			// looking at a backslash that is pending, which is re-emitted.

			if (state == BACKSLASH || state == STARTESCAPEINSTRING) {
				// An escape that no case consumed keeps its backslash: in plain text "\x" stays
				// "\x", and inside a quoted parameter "\n" or "\\" stays as the same two
				// characters.
				buffer.append("\\"+c);
				state = savedState;

			}else
				buffer.append(c);



		} // end of for loop
	}

	/**
	 * Evaluate returns the parsed string, evaluating formatter
	 * expressions like [fields.username] against the given data context.
	 *
	 * @return The evaluated string. Without formatters, the plain text
	 *         the object was created with.
	 */

	public String evaluate (ScriptContext dc) throws ServiceException {

		String result = "";
		// Without a context, only plain text can be evaluated.
		if (dc == null && hasFormatters)
			throw new FormatterException (
				"rsb:format","Strings with formatters can only be evaluated at runtime.",context);

		// plainText is set only by finish(), so an unfinished parser without formatters returns
		// "".
		if (!hasFormatters)
			return plainText;

		// Walk through the parts, evaluating the formatters.

		for (int i = 0; i < parts.size(); i++) {

			Object part = parts.elementAt(i);

			if (part instanceof String)
				result = result + part;

			else {
				String subresult = ((TemplateFormatter) part).format(dc,context);

				// A single formatter returns its result as is, even null;
				// otherwise null results are skipped.

				if (parts.size() == 1) {
					result = subresult;

				}
				else
					if (subresult != null)
						result = result + subresult;

			}
		}

		return result;

	}

	/**
	 * finish takes the intermediate expression representation and
	 * removes the string buffer. This is normally done after
	 * parsing is complete.
	 */
	private void finish () throws FormatterException {

		// Take the plain text and get rid of the string buffer.
		if (state != TEXT && state != BACKSLASH)
			throw new FormatterException (
				"rsb:format","Malformed formatter. Evaluating "+source,context);

		if (state == BACKSLASH) //finally - deal with stray backslashes
			buffer.append('\\');

		// Only reached in TEXT or BACKSLASH state; input that ends inside a formatter, such as
		// "[a", has already thrown.
		if (!hasFormatters)
			plainText = buffer.toString();

		if (buffer.length() > 0)
			parts.addElement(buffer.toString());

		// With the buffer gone, parse() can only take empty text from here on.
		buffer = null;              
	}

	/**
	 * This function returns true if the string that was fed
	 * into the TemplateParser object contains any formatters.
	 */
	public boolean isFormatted () { return hasFormatters;
	}

	/**
	 * This function returns the source text of the parser.
	 */
	public String toString () { return source;
	}

	/**
	 * True if the strings contains formatter expressions.
	 */
	private boolean hasFormatters;

	/**
	 * Contains the text parts and formatters; one entry per element.
	 */
	private Vector parts;

	/**
	 * The current bracket nesting depth inside a formatter.
	 */
	private int nestingDepth = 0;

	/**
	 * Context passed to errors, nested parsers and formatters.
	 */
	private ScriptContext context;

	// The states of the parser.

	private final static int FORMATTER = 8;
	/**
	 * The state values only need to be distinct.
	 */
	private final static int TEXT = 1;
	private final static int FUNCTION = 7;
	private final static int EXPRESSION = 3;
	private final static int QUOTED = 4;
	private final static int ARGUMENTS = 5;
	private final static int BACKSLASH = 2;
	private final static int STRING = 9;
	private final static int CHARACTER = 6;
	private final static int STARTESCAPEINSTRING = 10;

	/**
	 * Saves the state of the parser in one of the states above.
	 */
	private int savedState = TEXT;
	/**
	 * Defines the current state of the parser.
	 */
	private int state = TEXT;

	/**
	 * Buffer used for string parsing.
	 */
	private StringBuffer buffer = null;

	/**
	 * The parenthesis nesting depth inside function arguments.
	 */
	private int parenDepth = 0;

}
