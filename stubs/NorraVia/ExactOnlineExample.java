/*
 * Runs the Accounts query against the stub server, printing each row, and stops the server even on
 * failure.
 */
package NorraVia;

/**
 * The README example: starts the stand-in server and reads
 * SELECT * FROM ExactOnline.Accounts WHERE Modified > '2024-01-01' LIMIT 2 through ExactOnlineTableSource.
 */
public class ExactOnlineExample {

	public static void main(String[] args) throws Exception {
		ExactOnlineStubServer server = new ExactOnlineStubServer("db", "user", "secret", "token", "123456");
		String url = server.start();
		try {
			ConnectionSettings connection = new ConnectionSettings();
			connection.set("url", url);
			connection.set("OAuthAccessToken", "token");
			connection.set("Region", "The Netherlands");

			RequestContext request = new RequestContext();
			request.setObject("connection", connection);
			request.setObject("query", new SqlQuery(new FilteredStatement("ExactOnline", "Accounts",
					new Comparison("Modified", ComparisonOperator.BIGGER, "2024-01-01")), 2));

			ExactOnlineTableSource source = new ExactOnlineTableSource();
			source.open(request);
			for (DataRow row : source.getRows())
				System.out.println(row.getValues());
		} finally {
			server.stop();
		}
	}
}
