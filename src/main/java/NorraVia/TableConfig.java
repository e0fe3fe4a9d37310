/*
 * Holds one table's service name, table name and attribute pool in final fields; getAttribute
 * passes the lookup straight to the PropertyPool, so unknown names behave as the pool decides.
 */
package NorraVia;

/**
 * A table of a service's metadata, with its attributes (other:metadataEndpoint, ...).
 */
public class TableConfig {

	private final String serviceName;
	private final String name;
	private final PropertyPool attributes;

	public TableConfig(String serviceName, String name, PropertyPool attributes) {
		this.serviceName = serviceName;
		this.name = name;
		this.attributes = attributes;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getName() {
		return name;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}
}
