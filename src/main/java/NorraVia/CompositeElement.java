package NorraVia;

import java.util.ArrayList;
import java.util.List;

/**
 * An element value: a plain value, components, or repetitions that each hold the value and
 * components gathered before closeRepetition().
 */
class CompositeElement {
	public String name = null;
	public String value = null;
	public boolean repeating = false;
	public List<ComponentElement> components = new ArrayList<ComponentElement>();
	public final List<CompositeElement> repetitions = new ArrayList<CompositeElement>();

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void addComponent(ComponentElement component) {
		components.add(component);
	}

	public void setRepeating() {
		repeating = true;
	}

	/** Number of closed repetitions. */
	public int count() {
		return repetitions.size();
	}

	/** Moves the gathered value and components into a new repetition and starts the next one. */
	public void closeRepetition() {
		CompositeElement repetition = new CompositeElement();
		repetition.value = value;
		repetition.components = components;
		repetitions.add(repetition);
		value = null;
		components = new ArrayList<ComponentElement>();
	}
}
