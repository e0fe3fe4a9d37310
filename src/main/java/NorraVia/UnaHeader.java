package NorraVia;

/** The six service characters of an EDIFACT UNA segment, in their UNA order. */
class UnaHeader {
	public char componentSeparator;
	public char elementSeparator;
	public char decimalMark;
	public char releaseCharacter;
	public char repetitionSeparator;
	public char segmentTerminator;
}
