package NorraVia;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the OData query options of a request: $select, $expand and a $filter made from a WHERE.
 */
public abstract class QueryBuilder {

	private String select;
	private String expand;

	public void setSelect(String select) {
		this.select = select;
	}

	public String getSelect() {
		return select;
	}

	public void setExpand(String expand) {
		this.expand = expand;
	}

	/**
	 * The $expand to send, or null; ExpandAll names every navigation property of the table: the
	 * repeat path and the columns of no Edm type.
	 */
	public String getExpand(ColumnSet columns, String repeatPath) {
		if (!"ExpandAll".equals(expand))
			return expand;
		List<String> names = new ArrayList<String>();
		if (repeatPath != null)
			names.add(repeatPath);
		for (Column c : columns.getColumns())
			if (!c.getAttribute("other:internaldatatype").startsWith("Edm."))
				names.add(c.getName());
		return names.isEmpty() ? null : NumberParser.join(names);
	}

	/**
	 * Whether the service filters on this comparison.
	 */
	protected boolean accepts(Comparison comparison) {
		return true;
	}

	/**
	 * The $filter of a WHERE: comparisons joined by and/or, each value written as the literal of
	 * its column's type; "" when no comparison is accepted.
	 */
	public String getFilter(Condition condition, ColumnSet columns) {
		if (condition instanceof ConditionGroup) {
			ConditionGroup group = (ConditionGroup) condition;
			String left = getFilter(group.getLeft(), columns);
			String right = getFilter(group.getRight(), columns);
			if (left.isEmpty() || right.isEmpty())
				return left + right;
			return "(" + left + (group.isOr() ? " or " : " and ") + right + ")";
		}
		Comparison comparison = (Comparison) condition;
		if (!accepts(comparison))
			return "";
		String type = "Edm.String";
		for (Column c : columns.getColumns())
			if (c.getName().equalsIgnoreCase(comparison.getColumnName()))
				type = c.getAttribute("other:internaldatatype");
		String value = comparison.getOperand().getValue().getString(null);
		String literal;
		if (value == null)
			literal = "null";
		else if (type.equals("Edm.DateTime"))
			literal = "datetime'" + NumberParser.formatDate(NumberParser.parseDate(value, 0), "yyyy-MM-dd'T'HH:mm:ss") + "'";
		else if (type.equals("Edm.Guid"))
			literal = "guid'" + value + "'";
		else if (type.equals("Edm.String"))
			literal = "'" + value.replace("'", "''") + "'";
		else
			literal = value;
		return comparison.getColumnName() + " " + comparison.getOperator().keyword + " " + literal;
	}
}
