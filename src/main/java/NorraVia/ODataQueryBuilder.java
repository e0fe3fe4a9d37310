package NorraVia;

/**
 * Query options of the regular REST endpoints and of the Bulk API, which expands nothing.
 */
public class ODataQueryBuilder extends QueryBuilder {

	private boolean bulk;

	public void setBulk(boolean bulk) {
		this.bulk = bulk;
	}

	@Override
	public String getExpand(ColumnSet columns, String repeatPath) {
		return bulk ? null : super.getExpand(columns, repeatPath);
	}
}
