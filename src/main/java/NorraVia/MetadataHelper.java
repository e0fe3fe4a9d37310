package NorraVia;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the table metadata of the services from the metadata.json resource: per service, the
 * pattern of its schema names and its tables, each with its attributes and its columns
 * ("Name Type" entries).
 */
public class MetadataHelper {

	private static JSONObject metadata;

	/**
	 * The names of the services in the metadata: the one named, or all when no name is given.
	 */
	private static List<String> services(String serviceName) throws ServiceException {
		if (metadata == null) {
			try (InputStream in = MetadataHelper.class.getResourceAsStream("metadata.json")) {
				metadata = new JSONObject(new JSONTokener(in));
			} catch (IOException e) {
				throw new ServiceException("metadata", "Unable to read the table metadata.", e);
			}
		}
		List<String> names = new ArrayList<String>();
		for (String name : metadata.keySet())
			if (Utils.isNullOrEmpty(serviceName) || name.equalsIgnoreCase(serviceName))
				names.add(name);
		return names;
	}

	/**
	 * The schema name when a service has a schema of that name, else null.
	 */
	public static String findSchema(RequestContext request, String serviceName, String schemaName) throws ServiceException {
		for (String service : services(serviceName))
			if (schemaName != null && schemaName.matches(metadata.getJSONObject(service).getString("schemas")))
				return schemaName;
		return null;
	}

	/**
	 * A table of the service; every schema of a service has the same tables. Unknown tables are an
	 * error when required, else null.
	 */
	public static TableConfig getTable(ConnectionProperties connection, String serviceName, String schemaName, String tableName, boolean ignoreCase, boolean required) throws ServiceException {
		for (String service : services(serviceName)) {
			JSONObject tables = metadata.getJSONObject(service).getJSONObject("tables");
			for (String name : tables.keySet()) {
				if (ignoreCase ? name.equalsIgnoreCase(tableName) : name.equals(tableName)) {
					JSONObject table = tables.getJSONObject(name);
					PropertyPool attributes = new PropertyPool();
					for (String key : table.keySet())
						if (!key.equals("columns"))
							attributes.set(key, table.getString(key));
					return new TableConfig(service, name, attributes);
				}
			}
		}
		if (required)
			throw ErrorFactory.createError(393220, "The table name '{0}' is invalid.", new Object[] {tableName});
		return null;
	}

	public static ColumnSet getColumns(RequestContext context, String serviceName, String schemaName, String tableName) throws ServiceException {
		TableConfig table = getTable(null, serviceName, schemaName, tableName, false, true);
		JSONArray list = metadata.getJSONObject(table.getServiceName()).getJSONObject("tables").getJSONObject(table.getName()).getJSONArray("columns");
		List<Column> columns = new ArrayList<Column>();
		for (int i = 0; i < list.length(); i++) {
			String[] parts = list.getString(i).split(" ");
			PropertyPool attributes = new PropertyPool();
			attributes.set("other:internaldatatype", parts[1]);
			columns.add(new Column(parts[0], attributes));
		}
		return new ColumnSet(columns);
	}

	/**
	 * The value a WHERE sets the column to with =, looking through AND groups; null when none.
	 */
	public static String getCriterionValue(Condition condition, String columnName) {
		if (condition instanceof ConditionGroup && !((ConditionGroup) condition).isOr()) {
			ConditionGroup group = (ConditionGroup) condition;
			String value = getCriterionValue(group.getLeft(), columnName);
			return value != null ? value : getCriterionValue(group.getRight(), columnName);
		}
		if (condition instanceof Comparison) {
			Comparison comparison = (Comparison) condition;
			if (comparison.getOperator() == ComparisonOperator.EQUAL && comparison.getColumnName().equalsIgnoreCase(columnName))
				return comparison.getOperand().getValue().getString(null);
		}
		return null;
	}
}
