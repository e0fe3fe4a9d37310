package NorraVia;

import java.util.List;

/**
 * The columns of a table, in their metadata order.
 */
public class ColumnSet {

	private final List<Column> columns;

	public ColumnSet(List<Column> columns) {
		this.columns = columns;
	}

	public List<Column> getColumns() {
		return columns;
	}

	public int size() {
		return columns.size();
	}

	public Column getColumn(int index) {
		return columns.get(index);
	}
}
