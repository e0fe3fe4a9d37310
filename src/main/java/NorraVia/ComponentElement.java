package NorraVia;

/** One named component of a composite element. */
class ComponentElement {
	public String name = null;
	public String value = null;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
