package NorraVia;

/**
 * A SELECT on one table: its statement and its row limit (0 or less for none).
 */
public class SqlQuery {

	private final FilteredStatement statement;
	private final Limit limit;

	public SqlQuery(FilteredStatement statement, int limit) {
		this.statement = statement;
		this.limit = new Limit(limit);
	}

	public FilteredStatement getStatement() {
		return statement;
	}

	public Limit getLimit() {
		return limit;
	}

	/**
	 * The LIMIT of a query.
	 */
	public static class Limit {
		private final int count;

		Limit(int count) {
			this.count = count;
		}

		public int getCount() {
			return count;
		}
	}
}
