package NorraVia;

import java.util.ArrayList;
import java.util.List;

/**
 * One segment (or envelope/meta) element: its strings and composites in the order they were added.
 */
class EdiElement {
	public final List<Object> items = new ArrayList<Object>();

	public void addString(String value) {
		items.add(value);
	}

	public void addComposite(CompositeElement composite) {
		items.add(composite);
	}
}
