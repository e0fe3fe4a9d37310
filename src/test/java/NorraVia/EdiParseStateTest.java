/*
 * Tests EdiParseState by driving it as a tag reader would: nested lists stand for the input tags,
 * walk calls next on entering a tag, sets data from text children and calls finish on leaving.
 * Each element a state hands up through rootElement is collected and rendered as a pipe-joined
 * string, so a test compares the whole output order in one list. Cases cover X12 headers and
 * trailers, an EDIFACT interchange with a UNA header, composites, repetitions and loops.
 */
package NorraVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.junit.jupiter.api.Test;

class EdiParseStateTest {
	/**
	 * Elements handed up so far, in the order finishing tags produced them.
	 */
	private final List<EdiElement> out = new ArrayList<EdiElement>();
	/**
	 * Last UNA header a finished state exposed; stays as it was until another appears.
	 */
	private UnaHeader una;

	// A tag: its name, then its data (a String) and/or its child tags.
	private static List<Object> t(String name, Object... kids) {
		// List.of rejects null elements, so every child passed here must be non-null.
		List<Object> r = new ArrayList<Object>(List.of(kids));
		r.add(0, name);
		return r;
	}

	private static List<Object> v(String name, String value) {
		return t(name, t("Value", value));
	}

	private static List<Object> seg(String name, Object... elements) {
		List<Object> r = t("", elements);
		// The Name tag goes right after the empty tag name so it precedes the elements, e.g.
		// seg("BEG", x) becomes ["", ["Name","BEG"], x].
		r.add(1, t("Name", name));
		return r;
	}

	// Feeds the tags as a reader would, taking each element a finished tag hands up.
	@SuppressWarnings("unchecked")
	private void walk(EdiParseState state, List<Object> tag) {
		// next gives the state for this tag; text children set its data and list children recurse
		// into it, in document order.
		EdiParseState child = state.next((String) tag.get(0));
		for (Object kid : tag.subList(1, tag.size())) {
			if (kid instanceof String)
				child.data = (String) kid;
			else
				walk(child, (List<Object>) kid);
		}
		// finish returns the state to continue in; its rootElement is taken then cleared so the
		// same element is not collected twice by a later finish.
		EdiParseState back = child.finish();
		if (back.rootElement != null)
			out.add(back.rootElement);
		back.rootElement = null;
		if (back.unaHeader != null)
			una = back.unaHeader;
	}

	private List<String> parse(List<Object> document) {
		EdiParseState root = new EdiParseState();
		// The root state is initialised with itself as first argument and default delimiters
		// before any tag is fed.
		root.init(root, new EdiDelimiters());
		walk(root, document);
		List<String> result = new ArrayList<String>();
		for (EdiElement e : out) {
			StringJoiner j = new StringJoiner("|");
			for (Object item : e.items)
				j.add(item instanceof String ? (String) item : show((CompositeElement) item));
			result.add(j.toString());
		}
		return result;
	}

	private static String show(CompositeElement c) {
		StringJoiner j = new StringJoiner(":");
		if (c.value != null)
			j.add(c.value);
		for (ComponentElement p : c.components)
			j.add(p.name + "=" + p.value);
		StringJoiner r = new StringJoiner("*");
		for (CompositeElement rep : c.repetitions)
			r.add(show(rep));
		// Renders name=, then value and components joined by ':', then repetitions joined by '*',
		// then (R) for a repeating composite; e.g. 4440 with repetitions A and B gives
		// 4440=A*B(R).
		return (c.name == null ? "" : c.name + "=") + j + r + (c.repeating ? "(R)" : "");
	}

	@Test
	void x12PurchaseOrder() {
		List<String> r = parse(t("Interchange",
				t("Meta", t("Name", "ISA"), v("ISA01", "00"), v("ISA06", "SENDER")),
				t("FunctionalGroup", t("",
						t("Meta", t("Name", "GS"), v("GS01", "PO")),
						t("TransactionSet", t("",
								t("Meta", t("Name", "ST"), v("ST01", "850")),
								t("Segment",
										seg("BEG", v("BEG01", "00"), v("BEG02", "SA"), v("BEG03", "PO123")),
										seg("PO1", v("PO101", "1"), v("PO102", "10"), t("Comment", "x"), v("PO103", "EA"))),
								t("SE", v("SE01", "4"), v("SE02", "0001")))),
						t("GE", v("GE01", "1")))),
				t("IEA", v("IEA01", "1"))));
		// headers come as their Meta ends; each trailer's elements come as its level ends
		assertEquals(List.of("ISA|ISA01=00|ISA06=SENDER", "GS|GS01=PO", "ST|ST01=850", "BEG01=00|BEG02=SA|BEG03=PO123",
				"PO101=1|PO102=10|PO103=EA", "/TransactionSet|SE01=4|SE02=0001", "/FunctionalGroup|GE01=1", "/Interchange|IEA01=1"), r);
	}

	@Test
	void edifactOrdersWithUna() {
		List<String> r = parse(t("Interchange",
				t("Meta", t("UNA", ":+,?*'"), t("Name", "UNB"), v("0001", "UNOC")),
				t("TransactionSet", t("",
						t("UNH", v("0062", "1")),
						t("Segment",
								seg("NAD", v("3035", "BY"),
										t("C082", t("Name", "C082"), v("3039", "5412345000013"), v("3055", "9"))),
								seg("FTX", t("4440", t("", t("Value", "A")), t("", t("Value", "B")))),
								// a repetition with a name: the composite is added as it is
								seg("RFF", t("C506", t("", t("Name", "C506"), t("Value", "X")))))))));
		assertEquals(List.of("UNB|0001=UNOC", "3035=BY|C082=3039=5412345000013:3055=9", "4440=A*B(R)", "C506=X",
				"/TransactionSet|0062=1", "/Interchange"), r);
		// The six UNA characters are read back in UNA order, checking each field got its own
		// character.
		assertEquals(":+,?*'", "" + una.componentSeparator + una.elementSeparator + una.decimalMark
				+ una.releaseCharacter + una.repetitionSeparator + una.segmentTerminator);
		// UNA data under 5 characters is not parsed
		una = null;
		parse(t("Interchange", t("Meta", t("UNA", ":+,?"))));
		// una was reset just before, so null here can only come from this parse.
		assertNull(una);
	}

	@Test
	void loopSiblingsStartNewSegments() {
		// The unnamed Loop tag with its own Segment list sits between BEG and CTT; its segments
		// come out in document order between them.
		List<String> r = parse(t("Interchange", t("TransactionSet", t("", t("Segment",
				seg("BEG", v("E", "00")),
				t("", t("Name", "Loop"), t("Segment", seg("N1", v("E", "ST")), seg("N3", v("E", "MAIN ST")))),
				seg("CTT", v("E", "1")))))));
		assertEquals(List.of("E=00", "E=ST", "E=MAIN ST", "E=1", "/TransactionSet", "/Interchange"), r);
	}
}
