package NorraVia;

import java.util.Arrays;
import java.util.List;

/**
 * The tag names of the tagged EDI form that EdiParseState compares against. Items of a list
 * (groups, transaction sets, segments, repetitions) come as tags with an empty name.
 */
class EdiDelimiters {
	public String metaTag = "Meta";
	public String functionalGroupTag = "FunctionalGroup";
	public String transactionSetTag = "TransactionSet";
	public String segmentTag = "Segment";
	public String nameTag = "Name";
	public String unaTag = "UNA";
	public String valueTag = "Value";
	public String skippedTag = "Comment";
	public String textTag = "Text";

	private static final EnvelopeSegments ENVELOPE = new EnvelopeSegments();

	public EnvelopeSegments getEnvelopeSegments() {
		return ENVELOPE;
	}

	/** The X12 and EDIFACT segments that open and close each envelope level. */
	static class EnvelopeSegments {
		private static final List<String> INTERCHANGE = Arrays.asList("ISA", "IEA", "UNB", "UNZ");
		private static final List<String> GROUP = Arrays.asList("GS", "GE", "UNG", "UNE");
		private static final List<String> TRANSACTION = Arrays.asList("ST", "SE", "UNH", "UNT");

		public boolean isInterchangeSegment(String name) {
			return INTERCHANGE.contains(name);
		}

		public boolean isFunctionalGroupSegment(String name) {
			return GROUP.contains(name);
		}

		public boolean isTransactionSetSegment(String name) {
			return TRANSACTION.contains(name);
		}
	}
}
