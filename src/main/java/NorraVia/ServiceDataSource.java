package NorraVia;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a table of an OData service: builds the request from the table's metadata, the query and
 * the settings that open() chose, sends it through the connection and collects the rows.
 */
public class ServiceDataSource extends ProviderBase implements DataSourceListener {

	// OData v2 dates: /Date(ms)/, the ms possibly followed by an offset
	private static final Pattern ODATA_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

	protected QueryBuilder queryBuilder = new ODataQueryBuilder();
	protected PropertyPool settings;
	protected ConnectionSettings service;
	protected RequestContext context;

	protected String realTableName;
	protected boolean supportsFilter = true;
	protected boolean supportsTop = true;
	protected boolean supportsSkip = true;
	protected boolean supportsOrderBy = true;
	protected String serviceUrl = "";
	protected String requestMode = "search";
	protected String navigationTable;
	protected String entityUrl;
	protected String odataVersion;
	protected boolean strictParsing = true;
	protected String entityPrefix;
	protected boolean wrapResults = true;

	/**
	 * Lower-cased names of the columns whose values are OData dates.
	 */
	protected List<String> dateColumns = new ArrayList<String>();

	private ZoneId timeZone = ZoneId.of("UTC");
	// The date-time format and time zone, as execute() found them
	private DateTimeFormatter dateFormat;
	private final List<DataRow> rows = new ArrayList<DataRow>();

	public void initialize(RequestContext request) {
		context = request;
		service = (ConnectionSettings) request.getObject("connection");
		settings = request.newPropertyPool();
		for (String name : service.getNames())
			settings.set(name, service.get(name));
	}

	public void setTimeZone(String zone) {
		timeZone = ZoneId.of(zone);
	}

	public void open(RequestContext request) throws ServiceException {
		initialize(request);
		execute(request);
	}

	public void execute(RequestContext request) throws ServiceException {
		SqlQuery query = (SqlQuery) request.getObject("query");
		FilteredStatement statement = query.getStatement();
		String schema = NumberParser.ifEmpty(statement.getTable().getSchemaName(), request.getProperty("schemaname"));
		TableConfig table = MetadataHelper.getTable(service, service.getServiceName(), schema, statement.getColumnList(), true, true);
		ColumnSet columns = MetadataHelper.getColumns(request, table.getServiceName(), schema, table.getName());
		onTableConfig(table);

		// The entries under a repeat path are read by selecting that path.
		String repeatPath = settings.get("repeatPath");
		if (queryBuilder.getSelect() == null) {
			List<String> names = new ArrayList<String>();
			for (Column c : columns.getColumns())
				names.add(c.getName());
			queryBuilder.setSelect(repeatPath != null ? repeatPath : NumberParser.join(names));
		}
		beforeRequest();

		PropertyPool pool = request.newPropertyPool();
		Utils.copyProperties(settings, pool, true);
		// In direct mode a url that beforeRequest put into the settings wins over serviceUrl.
		String url = settings.get("url");
		boolean direct = "direct".equals(requestMode);
		pool.set("url", direct && url != null && !url.equals(service.get("url")) ? url : serviceUrl);
		pool.set("urltype", requestMode);
		pool.set("entityset", "");
		pool.set("select", queryBuilder.getSelect());
		pool.set("expand", queryBuilder.getExpand(columns, repeatPath));
		if (supportsFilter && statement.getWhere() != null)
			pool.set("filter", queryBuilder.getFilter(statement.getWhere(), columns));
		if (supportsTop && query.getLimit().getCount() > 0)
			pool.set("top", String.valueOf(query.getLimit().getCount()));

		// The format's fff (fraction digits) is SSS here.
		dateFormat = DateTimeFormatter.ofPattern(getDateTimeFormat().replace('f', 'S')).withZone(timeZone);
		for (PropertyPool entity : context.execute(new SearchOperation(), pool)) {
			Map<String, String> values = new LinkedHashMap<String, String>();
			for (Column c : columns.getColumns())
				if (entity.get(c.getName()) != null)
					values.put(c.getName().toLowerCase(), entity.get(c.getName()));
			onRow(new DataRow(values));
		}
	}

	/**
	 * Called with the table's metadata before the request is built.
	 */
	protected void onTableConfig(TableConfig meta) throws ServiceException {
	}

	/**
	 * Called when the request is about to be built; settings may still be changed.
	 */
	public void beforeRequest() throws ServiceException {
	}

	/**
	 * Writes the OData dates of the row as text in the date-time format and time zone, and adds
	 * the row to the result.
	 */
	public void onRow(DataRow row) throws ServiceException {
		for (String name : dateColumns) {
			String value = row.getValues().get(name);
			Matcher m = ODATA_DATE.matcher(value == null ? "" : value);
			if (m.matches())
				row.getValues().put(name, dateFormat.format(Instant.ofEpochMilli(Long.parseLong(m.group(1)))));
		}
		rows.add(row);
	}

	/**
	 * The rows read, in the order the service sent them.
	 */
	public List<DataRow> getRows() {
		return rows;
	}

	public String getDisplayName() {
		return realTableName;
	}
}
