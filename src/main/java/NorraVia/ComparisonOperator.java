package NorraVia;

/**
 * The comparison operators of a WHERE, with their OData keyword.
 */
public enum ComparisonOperator {
	EQUAL("eq"), BIGGER("gt"), BIGGER_EQUAL("ge"), SMALLER("lt"), SMALLER_EQUAL("le");

	public final String keyword;

	ComparisonOperator(String keyword) {
		this.keyword = keyword;
	}
}
