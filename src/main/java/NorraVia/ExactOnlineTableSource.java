/*
 * Reads one table of the remote service through the inherited OData machinery. open() checks the
 * schema and loads table and column metadata, then picks the sync, bulk or standard endpoint and a
 * matching query builder. It builds the service and entity URLs, adjusts the support flags and
 * ends by calling super.execute, so every field it sets must be in place before that call.
 * Comparisons on the Modified column become an OData filter; for the three line tables that filter
 * is sent to the parent set, which expands its lines. onTableConfig registers date columns, onRow
 * prunes duplicate date names on the first row, and beforeRequest rewrites the URL for one table.
 */
package NorraVia;

import java.util.ArrayList;

/**
 * ExactOnlineTableSource is responsible for handling tables in ExactOnline.
 */

public class ExactOnlineTableSource extends ServiceDataSource implements DataSourceListener {

	/**
	 * The region of the service we are working against.
	 */
	private String region = null;

	/**
	 * Cleared after the first row so the date-column pruning in onRow runs only once per read.
	 */
	boolean firstPass = true;
	/**
	 * Cleared by appendCondition whenever a comparison is not turned into a Modified filter;
	 * open() reads it afterwards for TransactionLines.
	 */
	boolean includeModified = true;

	// We have to know if we run against the Sync API.

	private boolean useSyncApi;

	/**
	 * This is the table config we are working with.
	 */
	private TableConfig tableConfig = null;
	/**
	 * Column metadata loaded in open(); onTableConfig, addUnselectedFields and the select lists
	 * rely on it being set first.
	 */
	private ColumnSet tableColumns = null;

	/**
	 * A statement without WHERE leaves filterExpr empty, which open() later reads as "no filter".
	 */
	private void appendFilter(FilteredStatement filter, StringBuilder filterExpr) throws ServiceException {

		if( filter.getWhere() == null )
			return;

		appendCondition(filter.getWhere(), filterExpr);

	}

	/**
	 * Walks the condition tree depth-first and appends each accepted comparison to filterExpr.
	 */
	private void appendCondition(Condition condition, StringBuilder filterExpr) throws ServiceException {

		if( condition instanceof ConditionGroup) {

			// Left is visited before right, so comparisons appear in tree order, each joined with
			// " and ".
			ConditionGroup conjunction = (ConditionGroup)condition;
			appendCondition(conjunction.getLeft(), filterExpr);
			appendCondition(conjunction.getRight(), filterExpr);

		} else if( condition instanceof Comparison) {

			Comparison comparison = (Comparison)condition;

			// && binds tighter than ||, so a comparison is skipped when the table supports sync
			// under the Sync API, or when its column is not modified, compared case-insensitively.
			if( useSyncApi && NumberParser.toBoolean(tableConfig.getAttribute("other:supportssync"),false) || !NumberParser.equalsIgnoreCase(comparison.getColumnName(), "modified")) {

				// Only conditions on the modified column are passed on as a filter.

				includeModified = false;

			} else {

				if( filterExpr.length() > 0 )
					filterExpr.append(" and ");

				// An empty operand value falls back to "" and is then parsed with the current time
				// as the default.
				String val = comparison.getOperand().getValue().getString("");

				DateTimeValue date = new DateTimeValue(NumberParser.parseDate(val, DateTimeValue.now().getTime()));
				// The timestamp has no zone suffix and no fraction, as the datetime'...' literal
				// below expects.
				String tstamp = NumberParser.formatDate(date.getTime(), "yyyy-MM-dd'T'HH:mm:ss");

				// With BIGGER_EQUAL this appends text of the form Modified ge
				// datetime'yyyy-MM-ddTHH:mm:ss'.
				filterExpr.append("Modified " + operatorKeyword(comparison.getOperator()) + " datetime'" + tstamp + "'");

			}

		}

	}

	/**
	 * Maps the four ordering comparisons to OData keywords; any other operator keeps the initial
	 * gt.
	 */
	private String operatorKeyword(ComparisonOperator operator) {

		String keyword = "gt";

		if (operator == ComparisonOperator.BIGGER) {
			keyword = "gt";
		} else if (operator == ComparisonOperator.BIGGER_EQUAL) {
			keyword = "ge";
		} else if (operator == ComparisonOperator.SMALLER) {
			keyword = "lt";
		} else if (operator == ComparisonOperator.SMALLER_EQUAL) {
			keyword = "le";
		}

		return keyword;
	}

	@Override
	public void open(RequestContext request) throws ServiceException {

		// Must run first: settings, service and context used below come from the base
		// initialisation.
		super.initialize(request);

		// We have to know if we run against the Sync API.
		useSyncApi = ((ConnectionSettings) request.getObject("connection")).getBoolean("UseSyncAPI",false);
		// The builder choice has to precede configureDefaults and every setSelect/setExpand call
		// below.
		queryBuilder = useSyncApi ? new SyncQueryBuilder() : new ODataQueryBuilder();

		ExactOnlineHelper.configureDefaults(settings, service, this);

		String schema = ((SqlQuery) request.getObject("query")).getStatement().getTable().getSchemaName();
		// An empty schema in the FROM clause falls back to the schemaname property.
		String schemaname = NumberParser.ifEmpty(schema, request.getProperty("schemaname"));

		if (MetadataHelper.findSchema(request, service.getServiceName(), schemaname) == null)
			throw ErrorFactory.create(393220, ErrorCategory.DATA_SOURCE, "The schema name '{0}' is invalid.", new Object[] {schemaname});

		region = ExactOnlineHelper.getRegion(service);
		// The region from the service picks the time zone used when reading dates.
		setTimeZone(ExactOnlineHelper.getTimeZone(region));

		// The final two flags are passed as true; tableColumns then comes from the schema and
		// table name the metadata reports.
		tableConfig = MetadataHelper.getTable(service, service.getServiceName(), schemaname, ((SqlQuery) request.getObject("query")).getStatement().getColumnList(), true, true);
		tableColumns = MetadataHelper.getColumns(context, tableConfig.getServiceName(), schemaname, tableConfig.getName());

		// We remember the SchemaName to allow for lookups to navigation sets.

		settings.set("schemanameexact", schemaname);

		// Tables that do not support select stop here, so super.execute is never reached for them.
		if (! NumberParser.toBoolean(tableConfig.getAttribute("other:supportsselect"), true))
			return;

		boolean isnavigationset = NumberParser.equalsIgnoreCase(tableConfig.getAttribute("other:TableKind"), "navigation_set");

		// realTableName is only set when the metadata real name differs from the exposed name.
		if (!tableConfig.getName().equals(tableConfig.getAttribute("other:TableRealName")))
			realTableName = tableConfig.getAttribute("other:TableRealName");

		SqlQuery query = (SqlQuery)request.getObject("query");
		// A Division value in the WHERE clause picks the division schema when the schema is the
		// generic one.
		String division = MetadataHelper.getCriterionValue((Condition) query.getStatement().getWhere(), "Division");
		String metadataschemaname = schemaname;

		if (NumberParser.equalsIgnoreCase(schemaname, "ExactOnline")) {
			metadataschemaname = ExactOnlineHelper.resolveDivision(request, settings, division);
		}

		boolean bulkapi = ((ConnectionSettings) request.getObject("connection")).getBoolean("UseBulkAPI",false);
		// Only the OData builder takes the bulk flag; SyncQueryBuilder ignores the setting.
		if (queryBuilder instanceof ODataQueryBuilder)
			((ODataQueryBuilder) queryBuilder).setBulk(bulkapi);

		String url = "";
		// The sync endpoint wins over the bulk endpoint when both apply; otherwise the standard
		// metadata endpoint is used.
		if( useSyncApi && NumberParser.toBoolean(tableConfig.getAttribute("other:supportssync"), false) ) {
			url = ExactOnlineHelper.buildServiceUrl(tableConfig.getAttribute("other:syncMetadataEndpoint"), NumberParser.toBoolean(tableConfig.getAttribute("other:isbeta"), false), request, settings, metadataschemaname);

			ArrayList<String> nameset = new ArrayList<String>();

			// TimeStamp is left out of the sync select list.
			for( Column f : tableColumns.getColumns() )
				if (! NumberParser.equalsIgnoreCase(f.getName(),"TimeStamp") )
					nameset.add(f.getName());

			queryBuilder.setSelect(NumberParser.join(nameset));
		} else if( bulkapi && NumberParser.toBoolean(tableConfig.getAttribute("other:supportsBulk"), false) ) {
			url = ExactOnlineHelper.buildServiceUrl(tableConfig.getAttribute("other:bulkMetadataEndpoint"), NumberParser.toBoolean(tableConfig.getAttribute("other:isbeta"), false), request, settings, metadataschemaname);

			// Under the bulk endpoint the select list is the table's columns that the query did
			// not name.
			addUnselectedFields();

		} else
			url = ExactOnlineHelper.buildServiceUrl(tableConfig.getAttribute("other:metadataEndpoint"), NumberParser.toBoolean(tableConfig.getAttribute("other:isbeta"), false), request, settings, metadataschemaname);

		// Tables without bulk filter support lose both filter and top pushdown.
		if (bulkapi && !NumberParser.toBoolean(tableConfig.getAttribute("other:supportsFiltersInBulkAPI"), true)) {
			supportsFilter = false;
			supportsTop = false;
		}

		// A limit count of zero or less means no limit, so no top is sent.
		if (query.getLimit().getCount() <= 0)
			supportsTop = false;

		StringBuilder sb = new StringBuilder();
		// Must run before the TransactionLines and line-table branches, which read includeModified
		// and the length of sb.
		appendFilter((FilteredStatement)query.getStatement(), sb);

		// Navigation sets get no metadata endpoint.

		serviceUrl = (isnavigationset ? "" : url);
		requestMode = "search";

		String countryDomain = ExactOnlineHelper.getCountryDomain(((ConnectionSettings) request.getObject("connection")).getString("Region"));

		// Every table except the three line tables goes through this first branch.
		if (!tableConfig.getAttribute("other:TableRealName").equals("SalesOrderLines") &&
				!tableConfig.getAttribute("other:TableRealName").equals("SalesInvoiceLines") &&
				!tableConfig.getAttribute("other:TableRealName").equals("QuotationLines")) {

			if (tableConfig.getName().equals("EmploymentContractFlexPhases")) {

				String datestring = "2020-01-01";
				// Without a WHERE clause the fixed default date is used; with one, a missing
				// focusdate falls back to the same default.
				if (query.getStatement().getWhere() != null)
					datestring = DateTimeValue.parse(NumberParser.ifEmpty(MetadataHelper.getCriterionValue((Condition)query.getStatement().getWhere(), "focusdate"),  "2020-01-01"), false, true).format("yyyy-MM-dd");

				// Direct mode sends this URL as built, so the service filter is switched off.
				serviceUrl = ExactOnlineHelper.getBaseUrl(request, region) + ExactOnlineHelper.getApiVersionPath(request) + metadataschemaname + "/read/payroll/EmploymentContractFlexPhasesOnFocusDate?focusDate=datetime'" + datestring + "'";
				supportsFilter = false;
				requestMode = "direct";

			} else if (tableConfig.getName().equals("TransactionLines") && includeModified) {
				supportsFilter = true;
			}

		} else if (sb.length() > 0) {

			// Line tables with a filter are read through their parent set.

			String endpoint = "";

			if (tableConfig.getAttribute("other:TableRealName").equals("SalesOrderLines")) {
				settings.set("pushOnNavigation", "SalesOrderLines");
				// The parent set is filtered on Modified and selects only the expanded lines;
				// pushOnNavigation tells the reader which navigation to emit as rows.
				endpoint = ExactOnlineHelper.getBaseUrl(request, region) + ExactOnlineHelper.getApiVersionPath(request) + metadataschemaname + "/salesorder/SalesOrders?$filter=" + NumberParser.urlEncode(sb.toString()) + "&$select=SalesOrderLines&$expand=SalesOrderLines";
			} else if (tableConfig.getAttribute("other:TableRealName").equals("SalesInvoiceLines")) {
				settings.set("pushOnNavigation", "SalesInvoiceLines");
				endpoint = ExactOnlineHelper.getBaseUrl(request, region) + ExactOnlineHelper.getApiVersionPath(request) + metadataschemaname + "/salesinvoice/SalesInvoices?$filter=" + NumberParser.urlEncode(sb.toString()) + "&$select=SalesInvoiceLines&$expand=SalesInvoiceLines";
			} else {
				settings.set("pushOnNavigation", "QuotationLines");
				endpoint = ExactOnlineHelper.getBaseUrl(request, region) + ExactOnlineHelper.getApiVersionPath(request) + metadataschemaname + "/crm/Quotations?$filter=" + NumberParser.urlEncode(sb.toString()) + "&$select=QuotationLines&$expand=QuotationLines";
			}

			settings.set("parentType", "EntitySet");
			settings.set("navigationType", "Collection");

			// Rows are taken from this navigation property of each parent entity.
			navigationTable = tableConfig.getAttribute("other:TableRealName");
			serviceUrl = endpoint;
			requestMode = "direct";

		}

		// Case for the GLAccounts table

		if (tableConfig.getName().equals("GLAccounts") || tableConfig.getName().equals("GLClassifications")) {
			String language = ((ConnectionSettings) request.getObject("connection")).getString("CustomDescriptionLanguage");
			// The language header is set only when the connection option is non-empty.
			if (!NumberParser.isEmpty(language)) {
				settings.set("header:name", "CustomDescriptionLanguage");
				settings.set("header:value", language);
			}
		}

		// Unless this is a navigation set, build the table URI from its template.

		String uri = tableConfig.getAttribute("other:TableHref");
		// The TableHref template receives the country domain, the API version path and the division
		// schema as its three arguments.
		entityUrl = (isnavigationset ? "" : NumberParser.format(uri, new String[] {countryDomain, ExactOnlineHelper.getApiVersionPath(request), metadataschemaname}));


		// Responses are read as OData version 2 with lenient parsing and no entity prefix.
		this.odataVersion = "2";
		this.strictParsing = false;
		this.entityPrefix = "";

		// Specify ExpandAll as a level;

		queryBuilder.setExpand("ExpandAll");

		// Passed through settings to the inherited query handling.
		this.settings.set("maxselectlength", "4000");

		if (NumberParser.equalsIgnoreCase(tableConfig.getName(), "ItemsExtraFields")) {
			// ItemsExtraFields rows come from a repeated path, so ordering, top and skip are not
			// pushed down and results are not wrapped.
			this.settings.set("repeatPath", tableConfig.getAttribute("repeatpath"));
			supportsOrderBy = false;
			supportsTop = false;
			supportsSkip = false;

			this.wrapResults = false;

		}

		// JOINs are only allowed when enhanced SQL support is enabled.

		if (!((ConnectionSettings) request.getObject("connection")).getBoolean("SupportEnhancedSQL", true) && ((SqlQuery)request.getObject("query")).getStatement().hasJoins())
			throw ErrorFactory.createError(393220, "JOINs are only supported when SupportEnhancedSql is True.", new Object[0]);

		// Runs the request with every URL, flag and builder set above.
		super.execute(request);

	}

	/**
	 * On the first row, drops column names that the row holds both plain
	 * and with the content_properties_ prefix.
	 */
	@Override
	public void onRow(DataRow row) throws ServiceException {

		if (firstPass) {
			for (int i = 0; i < dateColumns.size(); i++) {
				String key = dateColumns.get(i);
				if (row.getValues().containsKey(key)) {
					// 19 is the length of "content_properties_": when both forms of a name are
					// listed and one appears in the row, the other form is dropped, e.g. row key
					// content_properties_modified removes modified.
					if (key.startsWith("content_properties_") && dateColumns.contains(key.substring(19))) {
						// remove the shorter and move on
						dateColumns.remove(key.substring(19));
					} else if (!key.startsWith("content_properties_") && dateColumns.contains("content_properties_" + key)) {
						// remove the inner object
						dateColumns.remove("content_properties_" + key);
					}
				}
			}
			firstPass = false;
		}

		super.onRow(row);

	}

	@Override
	public void beforeRequest() throws ServiceException {
		// Only this table appends the select list to its direct URL, since that URL already
		// carries a query string.
		if (tableConfig.getName().equals("EmploymentContractFlexPhases"))
			this.settings.set("url", serviceUrl + "&$select=" + queryBuilder.getSelect());
	}

	/**
	 * Registers the Edm.DateTime columns of the table, both under their
	 * plain and their content_properties_ names.
	 */
	@Override
	protected void onTableConfig (TableConfig meta) throws ServiceException {
		Column col = null;
		for (int i = 0; i < tableColumns.size(); i++) {
			col = tableColumns.getColumn(i);
			// Names are lowercased and stored both plain and with the content_properties_ prefix;
			// onRow later keeps whichever form the rows use.
			if ("Edm.DateTime".equals(col.getAttribute("other:internaldatatype"))) {
				this.dateColumns.add("content_properties_" + col.getName().toLowerCase());
				this.dateColumns.add(col.getName().toLowerCase());
			}
		}
	}

	/**
	 * Selects the table columns that are not among the requested fields,
	 * for the Bulk API.
	 *
	 * @throws ServiceException
	 */
	private void addUnselectedFields() throws ServiceException {

		String fieldnames = ((SqlQuery)context.getObject("query")).getStatement().getColumnList();
		// A null field list leaves the select list untouched.
		String[] list = ExactOnlineHelper.getEntityFields(fieldnames);
		ArrayList<String> misses = new ArrayList<String>();

		if (list != null) {
			for (Column f : tableColumns.getColumns())
				if (!NumberParser.contains(list, f.getName()))
					misses.add(f.getName());
			// If every column was named, no select is set.
			if (misses.size() > 0)
				queryBuilder.setSelect(NumberParser.join(misses));
		}

	}

	@Override
	public String getDisplayName() {
		// Returns the empty string as the display name.
		return "";
	}

}
