package NorraVia;

/**
 * Query options of the Sync API: it expands nothing and filters on Timestamp only.
 */
public class SyncQueryBuilder extends QueryBuilder {

	@Override
	public String getExpand(ColumnSet columns, String repeatPath) {
		return null;
	}

	@Override
	protected boolean accepts(Comparison comparison) {
		return comparison.getColumnName().equalsIgnoreCase("Timestamp");
	}
}
