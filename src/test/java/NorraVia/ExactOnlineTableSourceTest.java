/*
 * Tests ExactOnlineTableSource end to end against one shared ExactOnlineStubServer: read builds
 * connection settings and a SqlQuery from a schema, a table string, a condition and a limit, opens
 * the source and returns its rows. Cases cover filtering on Modified with a row limit, timestamp
 * text per region, line tables gathered from parent entities, focus-date filtering, description
 * language, extra fields, the Sync and Bulk API modes, and errors for a bad schema or a refused
 * JOIN.
 */
package NorraVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExactOnlineTableSourceTest {

	/**
	 * Started once for the class; every read points its url setting at it.
	 */
	static ExactOnlineStubServer server;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		server = new ExactOnlineStubServer("db", "user", "secret", "token", "123456");
		url = server.start();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	// Reads a table through ExactOnlineTableSource; settings are name, value pairs.
	static List<DataRow> read(String schema, String table, Condition where, int limit, String... settings) throws ServiceException {
		ConnectionSettings connection = new ConnectionSettings();
		connection.set("url", url);
		connection.set("OAuthAccessToken", "token");
		// Defaults come first so the name, value pairs after them can override any, as the Spain
		// case does with Region.
		connection.set("Region", "The Netherlands");
		// Settings must come in pairs; an odd count would index past the end.
		for (int i = 0; i < settings.length; i += 2)
			connection.set(settings[i], settings[i + 1]);
		RequestContext request = new RequestContext();
		request.setObject("connection", connection);
		// A string like "Accounts JOIN GLAccounts" splits into the main table and the joined ones;
		// without JOIN, subList(1, 1) leaves an empty joins array.
		String[] joins = table.split(" JOIN ");
		request.setObject("query", new SqlQuery(new FilteredStatement(schema, joins[0], where, List.of(joins).subList(1, joins.length).toArray(new String[0])), limit));
		ExactOnlineTableSource source = new ExactOnlineTableSource();
		source.open(request);
		return source.getRows();
	}

	static List<String> column(List<DataRow> rows, String name) {
		List<String> values = new ArrayList<>();
		for (DataRow row : rows)
			values.add(row.getValues().get(name));
		return values;
	}

	static Comparison modifiedAfter(String date) {
		return new Comparison("Modified", ComparisonOperator.BIGGER, date);
	}

	@Test
	void accountsModifiedLaterWithLimit() throws Exception {
		List<DataRow> rows = read("ExactOnline", "Accounts", modifiedAfter("2024-01-01"), 2);
		assertEquals(List.of("Bravo Ltd", "Charlie GmbH"), column(rows, "name"));
		// Modified as text in the region's time zone (Europe/Berlin for The Netherlands)
		assertEquals(List.of("2024-02-10T13:00:00.000", "2024-03-05T13:00:00.000"), column(rows, "modified"));
		// Region Spain with limit 1 yields the same text for the first row, so both regions render
		// this timestamp alike.
		assertEquals(List.of("2024-02-10T13:00:00.000"), column(read("ExactOnline", "Accounts", modifiedAfter("2024-01-01"), 1, "Region", "Spain"), "modified"));
	}

	@Test
	void lineRowsFromParents() throws Exception {
		// Limit 0 means no limit, so every matching line comes back.
		List<DataRow> rows = read("ExactOnline", "SalesOrderLines", modifiedAfter("2024-01-01"), 0);
		assertEquals(List.of("Desk", "Lamp"), column(rows, "itemdescription"));
		rows = read("ExactOnline", "SalesInvoiceLines", modifiedAfter("2024-01-01"), 0);
		assertEquals(List.of("Desk"), column(rows, "itemdescription"));
	}

	@Test
	void flexPhasesValidOnFocusDate() throws Exception {
		// The schema here is the division number rather than ExactOnline, and focusdate is an
		// equality filter.
		List<DataRow> rows = read("123456", "EmploymentContractFlexPhases", new Comparison("focusdate", ComparisonOperator.EQUAL, "2024-03-01"), 0);
		assertEquals(List.of("P2", "Q1"), column(rows, "code"));
		assertEquals("2024-01-01T01:00:00.000", rows.get(0).getValues().get("startdate"));
	}

	@Test
	void glAccountsInCustomDescriptionLanguage() throws Exception {
		assertEquals(List.of("Cash", "Revenue"), column(read("ExactOnline", "GLAccounts", null, 0, "CustomDescriptionLanguage", "en"), "description"));
	}

	@Test
	void itemsExtraFieldsAreTheEntriesOfEachItem() throws Exception {
		List<DataRow> rows = read("ExactOnline", "ItemsExtraFields", null, 0);
		assertEquals(List.of("Red", "L", "Oak"), column(rows, "value"));
	}

	@Test
	void transactionLinesThroughSyncApiFilterOnTimestampOnly() throws Exception {
		// SyncQueryBuilder accepts only Timestamp comparisons, so the Modified part of this group
		// is not accepted as a Sync filter.
		Condition where = new ConditionGroup(new Comparison("Timestamp", ComparisonOperator.BIGGER, "101"), false, modifiedAfter("2024-03-01"));
		List<DataRow> rows = read("ExactOnline", "TransactionLines", where, 0, "UseSyncAPI", "true");
		assertEquals(List.of("Invoice 24001", "Invoice 24002"), column(rows, "description"));
		// Sync rows do not carry a timestamp column.
		assertEquals(false, rows.get(0).getValues().containsKey("timestamp"));
	}

	@Test
	void transactionLinesThroughBulkApiKeepModifiedFilter() throws Exception {
		List<DataRow> rows = read("ExactOnline", "TransactionLines", modifiedAfter("2024-01-01"), 1, "UseBulkAPI", "true");
		// No top in the Bulk API; the select is the columns outside the entity's field list.
		assertEquals(List.of("Invoice 24001", "Invoice 24002"), column(rows, "description"));
		// Row keys come back in the order description, amountdc, timestamp.
		assertEquals(List.of("description", "amountdc", "timestamp"), new ArrayList<>(rows.get(0).getValues().keySet()));
	}

	@Test
	void errors() {
		// An unknown schema fails in open with a message quoting the name.
		ServiceException e = assertThrows(ServiceException.class, () -> read("Nope", "Accounts", null, 0));
		assertEquals("The schema name 'Nope' is invalid.", e.getMessage());
		// A JOIN with SupportEnhancedSQL false is refused outright.
		e = assertThrows(ServiceException.class, () -> read("ExactOnline", "Accounts JOIN GLAccounts", null, 0, "SupportEnhancedSQL", "false"));
		assertEquals("JOINs are only supported when SupportEnhancedSql is True.", e.getMessage());
	}
}
