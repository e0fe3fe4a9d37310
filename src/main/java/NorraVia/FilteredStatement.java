package NorraVia;

/**
 * The FROM and WHERE of a query: the table read (with its schema), the condition, and the tables
 * joined to it.
 */
public class FilteredStatement {

	private final Table table;
	private final Condition where;
	private final String[] joinedTables;

	public FilteredStatement(String schemaName, String tableName, Condition where, String... joinedTables) {
		this.table = new Table(schemaName, tableName);
		this.where = where;
		this.joinedTables = joinedTables;
	}

	public Table getTable() {
		return table;
	}

	/**
	 * The name of the table the statement reads.
	 */
	public String getColumnList() {
		return table.name;
	}

	public Condition getWhere() {
		return where;
	}

	public boolean hasJoins() {
		return joinedTables.length > 0;
	}

	/**
	 * A table named in a query, with its schema (null when the query names none).
	 */
	public static class Table {
		private final String schemaName;
		private final String name;

		Table(String schemaName, String name) {
			this.schemaName = schemaName;
			this.name = name;
		}

		public String getSchemaName() {
			return schemaName;
		}
	}
}
