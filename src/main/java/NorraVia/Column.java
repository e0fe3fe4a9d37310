package NorraVia;

/**
 * A column of a table's metadata, with its attributes (other:internaldatatype, ...).
 */
public class Column {

	private final String name;
	private final PropertyPool attributes;

	public Column(String name, PropertyPool attributes) {
		this.name = name;
		this.attributes = attributes;
	}

	public String getName() {
		return name;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}
}
