/*
 * A pooled node of a state machine that follows a nested EDI tag stream. next(name) takes a child
 * node from the root's pool, or creates one, and picks the child's state from this node's state
 * and the tag compared with the delimiter tags. finish() applies the child's collected data to its
 * parent or grandparent, returns the child to the pool and yields the parent. Calls must pair like
 * nested open and close tags, and the root's pool is shared by every node.
 */
package NorraVia;

import java.util.Vector;

class EdiParseState {
	private int state = 0;
	private EdiParseState parent = null;
	private EdiParseState root = null;
	private EdiElement currentElement = null;
	private CompositeElement composite = null;
	private ComponentElement component = null;
	/**
	 * Only init allocates a pool. Every other node reaches the pool through root, so the root must
	 * be initialised before next is called.
	 */
	private Vector pool = null;
	private EdiDelimiters delimiters = null;
	public String tag = "";
	public String data = "";
	public EdiElement rootElement = null;
	public UnaHeader unaHeader = null;

	
	
	public void init(EdiParseState rootState, EdiDelimiters delimiters) {
		root = rootState;
		pool = new Vector();
		this.delimiters = delimiters;
	}

	/**
	 * reset leaves parent, root, delimiters and pool untouched. next overwrites the first three on
	 * reuse anyway.
	 */
	private EdiParseState reset() {
		state = 0;
		currentElement = null;
		composite = null;
		component = null;
		tag = "";
		data = "";
		rootElement = null;
		unaHeader = null;
		return this;
	}

	private EdiParseState pollFromPool() {
		// The pool is used last-in, first-out.
		if (root.pool.size() > 0) {
			int last = root.pool.size() - 1;
			EdiParseState result = (EdiParseState) root.pool.get(last);
			root.pool.removeElementAt(last);
			return result;
		}
		return null;
	}

	private void returnToPool(EdiParseState item) {
		root.pool.add(item.reset());
	}

	/**
	 * A tag that matches no branch leaves the child in state 0, so its finish applies nothing. Its
	 * own children would then start again at state 1.
	 */
	public EdiParseState next(String name) {
		EdiParseState result = pollFromPool();
		if (result == null)
			result = new EdiParseState();
		result.tag = name;
		result.root = root;
		result.parent = this;
		result.delimiters = delimiters;
		// Worked path: the root in state 0 yields a child in state 1. Under it, metaTag gives
		// state 2 with a new element, and a nameTag under that gives state 3, whose finish appends
		// data to the state-2 element.
		switch (state) {
		case 0: // ----------------------------------------
			result.state = 1;
			break;

		case 1: // ----------------------------------------
			if (name.equals(delimiters.metaTag)) {
				result.state = 2;
				result.currentElement = new EdiElement();
			} else if (name.equals(delimiters.functionalGroupTag)) {
				result.state = 6;
			} else if (name.equals(delimiters.transactionSetTag)) {
				result.state = 11;
			} else if (name.equals(delimiters.segmentTag)) {
				result.state = 16;
			} else if (delimiters.getEnvelopeSegments().isInterchangeSegment(name)) {
				result.state = 28;
				result.currentElement = new EdiElement();
				result.currentElement.addString("/Interchange");
			}
			break;

		case 2: // ----------------------------------------
			if (name.equals(delimiters.nameTag)) {
				result.state = 3;
			} else if (name.equals(delimiters.unaTag)) {
				result.state = 4;
			} else {
				result.state = 5;
				result.composite = new CompositeElement();
				result.composite.setName(name);
			}
			break;

		// Inside a composite, nameTag closes it (24) and valueTag sets its value (23). An empty
		// tag opens a repetition (29). skippedTag and any other tag leave the child in state 0.
		case 5:
		case 10:
		case 15:
		case 20:
			if (name.equals(delimiters.nameTag)) {
				result.state = 24;
			} else if (name.equals(delimiters.valueTag)) {
				result.state = 23;
			} else if (name.equals(delimiters.skippedTag)) {
			} else {
				if (name.equals("")) {
					result.state = 29;
				}
			}
			break;

		case 6: // ----------------------------------------
			// Only an empty tag moves the functional group on to its content state 7.
			if (name.length() == 0) {
				result.state = 7;
			}
			break;

		case 7: // ----------------------------------------
			if (name.equals(delimiters.metaTag)) {
				result.state = 8;
				result.currentElement = new EdiElement();
			} else if (name.equals(delimiters.transactionSetTag)) {
				result.state = 11;
			} else if (delimiters.getEnvelopeSegments().isFunctionalGroupSegment(name)) {
				result.state = 28;
				result.currentElement = new EdiElement();
				result.currentElement.addString("/FunctionalGroup");
			}
			break;

		case 8: // ----------------------------------------
			if (name.equals(delimiters.nameTag)) {
				result.state = 9;
			} else {
				result.state = 10;
				result.composite = new CompositeElement();
				result.composite.setName(name);
			}
			break;

		case 11: // ----------------------------------------
			if (name.length() == 0) {
				result.state = 12;
			}
			break;

		case 12: // ----------------------------------------
			if (name.equals(delimiters.metaTag)) {
				result.state = 13;
				result.currentElement = new EdiElement();
			} else if (name.equals(delimiters.segmentTag)) {
				result.state = 16;
			} else if (delimiters.getEnvelopeSegments().isTransactionSetSegment(name)) {
				result.state = 28;
				result.currentElement = new EdiElement();
				result.currentElement.addString("/TransactionSet");
			}
			break;

		case 13: // ----------------------------------------
			if (name.equals(delimiters.nameTag)) {
				result.state = 14;
			} else {
				result.state = 15;
				result.composite = new CompositeElement();
				result.composite.setName(name);
			}
			break;

		case 16: // ----------------------------------------
		// State 22 follows a Loop marker (21). Like a segment header (16), it waits for an empty
		// tag before it starts a new element.
		case 22:
			if (name.length() == 0) {
				result.state = 17;
				result.currentElement = new EdiElement();
			}
			break;

		case 17: // ----------------------------------------
		// An envelope segment (28) takes children the same way as an ordinary segment element
		// (17).
		case 28:
			if (name.equals(delimiters.nameTag)) {
				result.state = 18;
			} else if (name.equals(delimiters.skippedTag)) {
			} else if (name.equals(delimiters.textTag)) {
				result.state = 19;
			} else {
				result.state = 20;
				result.composite = new CompositeElement();
				result.composite.setName(name);
			}
			break;

		case 21:
			// Any tag under state 21 leads to 22, which then opens a new element on an empty tag.
			result.state = 22;
			break;

		case 25:
			// Skipped tags yield no component. Any other tag becomes a named component whose
			// valueTag child (27) sets its value.
			if (name.equals(delimiters.skippedTag)) {
			} else {
				result.component = new ComponentElement();
				result.component.setName(name);
				result.state = 26;
			}
			break;

		case 26:
			if (name.equals(delimiters.valueTag)) {
				result.state = 27;
			}
			break;

		case 29:
			if (name.equals(delimiters.nameTag)) {
				result.state = 31;
			} else if (name.equals(delimiters.valueTag)) {
				result.state = 30;
			} else if (name.equals(delimiters.skippedTag)) {

			}
			break;
		}
		return result;
	}

	public EdiParseState finish() {
		switch (state) {
		// A default root element is built only when no child, such as an envelope segment (28),
		// has already set one.
		case 1: {
			if (parent.rootElement == null)
				parent.rootElement = createInterchangeElement();

		}
			break;

		case 2:
		case 8:
		case 13:
		case 17:
			// These element-building states hand their finished element to the parent as its root
			// element.
			parent.rootElement = currentElement;
			break;


		case 3: // ----------------------------------------
			markEnd("Interchange");
			parent.currentElement.addString(data);
			break;


		case 4: // ----------------------------------------
		{
			String unaData = "UNA"+data;
			// The header text must be at least eight characters including the UNA prefix, which
			// means at least five data characters. Shorter data leaves unaHeader unset.
			if (unaData.length() >= 8) {
				UnaHeader header = new UnaHeader();
				EdiHeaderParser.parse(unaData, header, true);
				parent.unaHeader = header;
			}
			break;
		}

		case 5:
		case 10:
		case 15:
		case 20:
		case 25:
			// More than one repetition turns the composite into a repeating one before it is
			// attached.
			if (composite.count() > 1)
				composite.setRepeating();
			parent.currentElement.addComposite(composite);
			break;

		case 7: // ----------------------------------------
			if (parent.rootElement == null)
				parent.rootElement = createFunctionalGroupElement();

			break;

		case 9: // ----------------------------------------
			markEnd("FunctionalGroup");
			parent.currentElement.addString(data);
			break;

		case 12: // ----------------------------------------
			if (parent.rootElement == null)
				parent.rootElement = createTransactionSetElement();

			break;

		case 14: // ----------------------------------------
			markEnd("TransactionSet");
			parent.currentElement.addString(data);
			break;

		case 18: // ----------------------------------------
			// A Loop name drops the parent's element and moves the parent to state 21, so the next
			// tags start a fresh element rather than extending this one.
			if (data.equals("Loop")) {
				parent.currentElement = null;
				parent.state = 21;
			} else
				markEnd("Segment");
			break;

		case 19: // ----------------------------------------
			parent.currentElement.addString(data);
			break;

		case 23: // ----------------------------------------
			parent.composite.setValue(data);
			break;

		case 24: // ----------------------------------------
			markEnd("Composite");
			// Moving the parent to 25 turns its later children into components of the composite.
			parent.state = 25;
			break;

		case 26: // ----------------------------------------
			parent.composite.addComponent(component);
			break;

		case 27: // ----------------------------------------
			parent.component.setValue(data);
			break;

		case 28: // ----------------------------------------
			// A state-28 node sits below the state 1, 7 or 12 node, so its element goes two levels
			// up. That node's own finish then finds rootElement set and skips building a default.
			parent.parent.rootElement = currentElement;
			break;

		case 29: // ----------------------------------------
			parent.composite.closeRepetition();
			break;

		case 30: // ----------------------------------------
			// A state-30 node sits under a repetition (29), which sits under the composite node,
			// so the value goes to that composite.
			parent.parent.composite.setValue(data);
			break;

		case 31: // ----------------------------------------
			markEnd("Composite");
			// The composite node is moved to 32, whose finish adds the composite to its parent's
			// element without the repeat check made for 5, 10, 15, 20 and 25.
			parent.parent.state = 32;
			break;

		case 32: // ----------------------------------------
			parent.currentElement.addComposite(composite);
			break;
		}
		// The node goes back to the pool here, so the caller must use only the returned parent
		// afterwards.
		returnToPool(this);
		return parent;
	}

	private void markEnd(String name) {
	}

	/**
	 * These three builders make the default root element, marked with its envelope path, for
	 * states 12, 7 and 1.
	 */
	private EdiElement createTransactionSetElement() {
		EdiElement result = new EdiElement();
		result.addString("/TransactionSet");
		return result;
	}

	private EdiElement createFunctionalGroupElement() {
		EdiElement result = new EdiElement();
		result.addString("/FunctionalGroup");
		return result;
	}

	private EdiElement createInterchangeElement() {
		EdiElement result = new EdiElement();
		result.addString("/Interchange");
		return result;
	}
}
