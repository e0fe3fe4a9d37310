package NorraVia;

/** Reads the service characters of a UNA segment. */
class EdiHeaderParser {
	/** The standard service characters, used for any the text leaves out. */
	private static final String DEFAULTS = ":+.? '";

	/** hasTag: the text starts with the "UNA" tag, which is skipped. */
	public static void parse(String text, UnaHeader header, boolean hasTag) {
		String s = text.substring(hasTag ? 3 : 0);
		if (s.length() < DEFAULTS.length())
			s += DEFAULTS.substring(s.length());
		header.componentSeparator = s.charAt(0);
		header.elementSeparator = s.charAt(1);
		header.decimalMark = s.charAt(2);
		header.releaseCharacter = s.charAt(3);
		header.repetitionSeparator = s.charAt(4);
		header.segmentTerminator = s.charAt(5);
	}
}
