package NorraVia;

/**
 * A column compared with a literal value, as in Modified > '2024-01-01'.
 */
public class Comparison implements Condition {

	private final String columnName;
	private final ComparisonOperator operator;
	private final Operand operand;

	public Comparison(String columnName, ComparisonOperator operator, String value) {
		this.columnName = columnName;
		this.operator = operator;
		this.operand = new Operand(new Value(value));
	}

	public String getColumnName() {
		return columnName;
	}

	public ComparisonOperator getOperator() {
		return operator;
	}

	public Operand getOperand() {
		return operand;
	}

	/**
	 * The right-hand side of the comparison.
	 */
	public static class Operand {
		private final Value value;

		Operand(Value value) {
			this.value = value;
		}

		public Value getValue() {
			return value;
		}
	}

	/**
	 * A literal; SQL NULL is a null text.
	 */
	public static class Value {
		private final String text;

		Value(String text) {
			this.text = text;
		}

		public String getString(String def) {
			return text == null ? def : text;
		}
	}
}
