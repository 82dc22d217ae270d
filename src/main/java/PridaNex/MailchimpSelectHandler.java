/*
 * Runs one SQL statement against the remote marketing API's tables. execute reads the connection,
 * parsed query and table metadata, fills the shared settings map with the resource path, XPaths,
 * field lists, paging values and post data, and then sends a select, insert, update or delete
 * request with this object as its response handler. handleResponse receives each parsed row. For
 * queries it adds the recorded pass-through values, fills counts, sets the next-page token and
 * commits rows; for other operations it keeps the response in pendingResponse, which finishResult
 * and the DELETE branch turn into affected-row output. buildResource fills the {placeholders} in
 * the resource path and records the values it uses. Fields carry state from execute into the
 * callback, so execute must set them before any response arrives.
 */
package PridaNex;

import java.sql.Types;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Query, insert, update and delete logic for Mailchimp tables.
 */
public class MailchimpSelectHandler extends MailChimpDataSource implements RequestHandler, ResponseHandler {
	/**
	 * The hashtable of hardcoded column name and values that are recorded from the
	 * constraint (WHERE) clause.
	 */
	private final Hashtable resultValues = new Hashtable();
	/**
	 * The value of the "pagesize" connection property. The number of rows fetched
	 * in each request (i.e. one per HTTP request) is limited to the pagesize.
	 */
	private int pageSize = 1000;
	/** Row number offset passed to us for this RequestHandler */
	private int startOffset = 0;
	/** The number of rows processed so far by this query. */
	private int rowsSeen = 0;
	/**
	 * Offset of the current page, decoded from the parallel paging token or taken from rows@next.
	 * handleResponse adds rowsSeen to it to form the next token.
	 */
	private int offsetBase = 0;

	private TableMetadata metadata;
	private DriverConnection connection;
	/**
	 * Last response stored by handleResponse when the operation is not a query; finishResult and
	 * the DELETE branch read it after send returns.
	 */
	private HttpResponse pendingResponse = null;
	/**
	 * Table-kind flags set in execute from the table name or table attributes; they steer resource
	 * building, XPath choice and row handling in handleResponse.
	 */
	private boolean isMemberTagsQuery;
	private boolean isMembersQuery;
	private boolean isListMemberTags;
	private boolean isCampaigns;
	private boolean hasContactIdFilter;
	private boolean isListMemberGoals;
	private boolean isMailchimpQuery;
	private boolean isCountQuery = false;
	private boolean isTransactional;
	private boolean hiddenObjects;
	/**
	 * Read from other:supportspagination, default true; when false, no offset, count or next token
	 * is set.
	 */
	private boolean usesPagination = true;
	private ParsedQuery query;
	private String tableName;
	/**
	 * Paging token for this page from rows@next; empty on the first page.
	 */
	private String nextToken;
	private String dataCenterUrl;
	/** Specific List ID, if the query was for listmembers table */
	private String listId;
	private PageProvider pageProvider;
	/**
	 * Cleared when the first parallel-paged call only hands the page size and offset to the
	 * provider, so the send at the end of the query branch is skipped.
	 */
	private boolean shouldExecute = true;
	/**
	 * Set once a count response has committed its row, so execute does not add the fallback
	 * zero-count row.
	 */
	private boolean countDone = false;
	private String countColumnName;
	private FilterBuilder filterBuilder;
	private boolean usesCursor = false;
	private boolean usesSearchEndpoint = true;
	/**
	 * Cursor token copied from nextToken for cursor-paged tables; it wins over the offset when the
	 * query settings are built.
	 */
	private String cursorToken = null;
	/** Response fields captured from the first response row */
	private HashMap responseFields;

	/**
	 * Constructor
	 */
	public MailchimpSelectHandler() {
	}

	/** The entry point of the request handler */
	@Override
	public void execute(RequestContext context) throws DriverException {

		// Runs before any use of settings, session or currentRequest below.
		initialize(context);

		connection = (DriverConnection) context.getObject("connection");

		// Defaults to true. When on, 404 errors below become empty results or zero affected rows
		// instead of exceptions.
		boolean supportsEnhancedSql = StringUtil.toBoolean(connection.getProperty("SupportEnhancedSQL"), true);

		query = (ParsedQuery) context.getObject("query");
		pageProvider = (PageProvider) currentRequest.getObject("PageProvider");

		nextToken = context.getString("rows@next");

		tableName = query.getClause().getTableName();
		// Assigns the inherited tableInfo field; its attributes decide the search URL, paging,
		// transactional mode and URL templates below.
		tableInfo = MetadataUtil.getTableInfo(connection, connection.getCatalog(), connection.getSchema(), tableName, true,
				false);

		// check if we are fetching tags
		isMemberTagsQuery = StringUtil.startsWith(tableName, "ListMemberTags_", true);
		// ListMembers_ and ListMemberTags_ are case-insensitive prefixes, while ListMemberTags,
		// Campaigns and ListMemberGoals must match the table name exactly.
		isMembersQuery = StringUtil.startsWith(tableName, "ListMembers_", true);
		// The search endpoint is used only when the statement flag hassearchendpointfilter is true
		// and the table also defines a search URL.
		usesSearchEndpoint = StringUtil.toBoolean(((DriverStatement) context.getObject("statement")).getProperty("hassearchendpointfilter"), false)
				&& !StringUtil.isEmpty(tableInfo.getAttribute(MailChimpDataSource.searchUrl));
		isListMemberTags = StringUtil.equalsIgnoreCase(tableName, "ListMemberTags");
		isCampaigns = StringUtil.equalsIgnoreCase(tableName, "Campaigns");
		isListMemberGoals = StringUtil.equalsIgnoreCase(tableName, "ListMemberGoals");

		if (isCampaigns) {
			// The {dc} placeholder takes the datacenter setting; handleResponse appends
			// campaigns/show/?id=<webid> to this URL to build itemurl.
			dataCenterUrl = StringUtil.replace(adminBaseUrl,
					"{dc}", settings.get("datacenter"));
		}

		usesPagination = StringUtil.toBoolean(tableInfo.getAttribute("other:supportspagination"), true);

		String operation = settings.get("operation");

		isMailchimpQuery = StringUtil.equalsIgnoreCase(operation, "mailchimpQuery");

		rowsSeen = 0;

		hasContactIdFilter = StringUtil.toBoolean(tableInfo.getAttribute(MailChimpDataSource.hasContactIdFilter), false);

		isTransactional = StringUtil.equalsIgnoreCase(tableInfo.getCategory(), "Transactional");
		hiddenObjects = StringUtil.toBoolean(tableInfo.getAttribute(MailChimpDataSource.hiddenObjects), false);
		usesCursor = StringUtil.toBoolean(tableInfo.getAttribute(MailChimpDataSource.usesCursorPagination), false);

		// For cursor-paged tables the incoming token is a cursor and not a numeric offset.
		if (usesCursor && !StringUtil.isEmpty(nextToken))
			cursorToken = nextToken;

		boolean hasMaxRows = false;
		try {
			// Values outside 1 to 1000 raise the inner error, which the catch replaces with an
			// Invalid Pagesize error quoting the raw property. For example, pagesize=0 and
			// pagesize=5000 both fail.
			pageSize = StringUtil.toInt(connection.getProperty("pagesize"), 1000);
			if (pageSize <= 0 || pageSize > 1000)
				throw ErrorFactory.create(327683, "Page size must be 1000 or less.", new Object[0]);
		} catch (DriverException ex) {
			throw ErrorFactory.generalError((new StringBuilder()).append("Invalid Pagesize: [")
					.append(connection.getProperty("pagesize")).append("]").toString());
		}
		// Computing paging information
		if (isMailchimpQuery) {
			// A LIMIT smaller than the page size shrinks the page. For example, LIMIT 50 with
			// pagesize 1000 gives pageSize 50 and sets hasMaxRows, which later rules out parallel
			// paging.
			int maxrows = query.getLimit().getMaxRows();
			startOffset = query.getLimit().getOffset();

			if (maxrows > 0 && maxrows < pageSize) {
				pageSize = maxrows;
				hasMaxRows = true;
			}

			// Sends nothing once offsetBase has reached the LIMIT.
			if (maxrows > 0 && offsetBase >= maxrows)
				return;
		}

		// A ListId value in the clause is kept in the session so that a later listmembers
		// statement with no filters can reuse it.
		if (!StringUtil.isEmpty(MetadataUtil.getColumnValue(query.getClause()
				.getValues(), "listid"))) {
			SessionAttributes.put(session, "listid",
					MetadataUtil.getColumnValue(query.getClause().getValues(), "listid"));
		}

		try {
			metadata = MetadataUtil.getTableMetadata(context, session.getCatalog(),
					session.getSchema(), tableName);
		} catch (Exception ex) {
			throw ExceptionUtil.wrap((Throwable) ex);
		}

		filterBuilder = new ApiFilterBuilder(metadata, null, supportsEnhancedSql);

		if (StringUtil.isEmpty(tableName))
			throw ErrorFactory.createWithCategory(0, ErrorCategory.METADATA,
					"No table specified", new Object[0]);

		if (StringUtil.isEmpty(operation))
			throw ErrorFactory.createWithCategory(327682, ErrorCategory.DATA_SOURCE,
					"No operation specified", new Object[0]);

		// resolveXPath reads usesSearchEndpoint and the member flags, so it must come after they
		// are set.
		String xpath = resolveXPath(tableName);
		settings.set("xpath", xpath);
		settings.set("subRepeatElementXPaths",
				getSubRepeatElementXPaths());
		settings.set("query:table", tableName);
		settings.set("tablename", tableName);
		settings.set("connectionobject",
				connection.getProperty("connectionobject"));
		// Normalized operation name for the statement type, used to look up per-operation URL
		// templates stored as other:<name>.
		String functioncall = StringUtil.normalizeName(MetadataUtil
				.getOperationName(query.getStatementType()));

		// The URL template is chosen in this order. A query on the search endpoint uses the search
		// URL. A transactional table uses its per-operation template if it has one. Any other
		// table uses its per-operation template, or else the selectSupport template, and only when
		// selectSupport is set.
		if (usesSearchEndpoint && isMailchimpQuery
				&& !StringUtil.isEmpty(tableInfo.getAttribute(MailChimpDataSource.searchUrl)))
			filterBuilder.setUrlTemplate(tableInfo.getAttribute(MailChimpDataSource.searchUrl));
		else if (isTransactional
				&& !StringUtil.isEmpty(tableInfo.getAttribute("other:" + functioncall)))
			filterBuilder.setUrlTemplate(tableInfo.getAttribute("other:" + functioncall));
		else if (!isTransactional) {
			if (!StringUtil.isEmpty(tableInfo.getAttribute(MailChimpDataSource.selectSupport)))
				filterBuilder
						.setUrlTemplate(StringUtil.isEmpty(tableInfo.getAttribute("other:" + functioncall))
										? tableInfo.getAttribute(MailChimpDataSource.selectSupport)
										: tableInfo.getAttribute("other:" + functioncall));
		}

		String resource = settings.get("resource");

		filterBuilder.setMetadata(metadata);
		filterBuilder.setStatementType(query.getStatementType());
		filterBuilder.setClause(query.getClause());

		String keycolumn;

		// Merge-field tables are keyed by mergeid; other tables use the keycolumn setting, or id
		// when that setting is empty.
		if (StringUtil.startsWith(tableName, "ListMergeFields", true)) {
			keycolumn = "mergeid";
		} else {
			keycolumn = StringUtil.defaultIfEmpty(settings.get("keycolumn"), "id");
		}

		filterBuilder.setKeyColumn(keycolumn);

		// Override resource if searchurl is available and apply filters
		if (usesSearchEndpoint) {
			resource = tableInfo.getAttribute(MailChimpDataSource.searchUrl);
			// In case of listmembers table add ListId on Column including Where
			// clause
			if (isMembersQuery) {
				// Member searches get a ListId filter from the table attribute before the WHERE
				// clause is parsed.
				listId = tableInfo.getAttribute("listid");
				filterBuilder.getFilters().put("listid", new FilterTerm("listid", listId,
						Operator.EQUAL, metadata.getColumn("listid")));
			}
		}

		// Filters come from the WHERE clause unless the table has a per-operation template or the
		// statement is an INSERT; in those cases the builder's default filters are used.
		if (StringUtil.isEmpty(tableInfo.getAttribute("other:" + functioncall))
				&& query.getStatementType() != StatementType.INSERT)
			filterBuilder.buildFilters(query);
		else
			filterBuilder.buildDefaultFilters();

		// Get all the SQL WHERE clause information
		Hashtable filters = filterBuilder.getFilters();
		// the search endpoint answers for all lists: a ListId filter keeps the rows of that list
		if (usesSearchEndpoint && filters.containsKey("listid"))
			listId = ((FilterTerm) filters.get("listid")).getValue();
		// *** Transactional Emails processing begin ***
		if (isTransactional && StringUtil.isEmpty(settings.get("transactionalapikey")))
			throw ErrorFactory.create(327683,
					"Set Connection property TransactionalAPIKey to retrieve results from this table.",
					new Object[0]);
		// These flags are passed on to the request through settings.
		settings.set("usetransactionalapi",
				String.valueOf(isTransactional));
		settings.set("hiddenobjects",
				String.valueOf(hiddenObjects));
		settings.set("apiversion",
				tableInfo.getAttribute(MailChimpDataSource.apiVersionKey));
		if (isTransactional) {
			// For transactional tables the whole request goes as a JSON body, with the API key at
			// json/key.
			JsonBuilder j = new JsonBuilder();
			settings.set("errormessagepath", "/json/message");
			String key = settings.get("transactionalapikey");
			filterBuilder.setApiKey(key);

			j.put("json/key", key, JsonType.STRING);

			// for Messages view, the filters are special
			if (StringUtil.equalsIgnoreCase(tableName, "Messages")) {
				// default values
				DateValue fromdate = DateValue.now();
				fromdate.addDays(-2);
				DateValue todate = DateValue.now();

				// When only DateTo is given, DateFrom becomes two days before it.
				if (filters.containsKey("dateto")) {
					todate = DateValue.parse(((FilterTerm) filters
							.get("dateto")).getValue(), false, true);

					if (!filters.containsKey("datefrom")) {
						fromdate = (DateValue) todate.clone();
						fromdate.addDays(-2);
					}

					// Date filters are removed so the loop below does not write them again as
					// plain JSON fields.
					filters.remove("dateto");
				}

				if (filters.containsKey("datefrom")) {
					fromdate = DateValue.parse(((FilterTerm) filters.get("datefrom"))
							.getValue(), false, true);

					filters.remove("datefrom");
				}

				// A DateFrom later than DateTo is rejected before any request is sent.
				if (fromdate.getTime() > todate.getTime())
					throw ErrorFactory
							.generalError("Column: DateFrom value should  be less than DateTo.");

				j.put("json/date_from", fromdate.format("yyyy-MM-dd"), JsonType.STRING);
				j.put("json/date_to", todate.format("yyyy-MM-dd"), JsonType.STRING);

				Enumeration filterkeys = StringUtil.keysOf(filters);
				while (filterkeys.hasMoreElements()) {
					String filterKey = (String) filterkeys.nextElement();
					FilterTerm filter = (FilterTerm) filters
							.get(filterKey);

					// The JSON name is the column's filterName attribute, or the filter key when
					// that attribute is empty.
					String columnName = StringUtil.isEmpty(filter.getColumn()
							.getAttribute(MailChimpDataSource.filterName)) ? filterKey
									: filter.getColumn().getAttribute(MailChimpDataSource.filterName);
					// String-array filters are written as element [0] of a JSON array; other
					// filters use the JSON type mapped from the column's SQL type, with STRING as
					// the default.
					if (StringUtil.toBoolean(
							filter.getColumn()
									.getAttribute(MailChimpDataSource.isStringArrayFilter),
							false)) {
						j.put((new StringBuilder()).append("/json/")
								.append(columnName).append("[0]").toString(),
								filter.getValue(), JsonType.ARRAY);
					} else {
						j.put((new StringBuilder()).append("/json/")
								.append(columnName).toString(), filter.getValue(),
								MetadataUtil.toJsonType(filter.getColumn()
										.getDataType(), JsonType.STRING));
					}
				}

				// The transactional message search takes the page size as its limit.
				j.put("json/limit", String.valueOf(pageSize), JsonType.NUMBER);
			} else if (StringUtil.equalsIgnoreCase(tableName, "MessageContent")) {
				// MessageContent reads one message, so an Id filter is required.
				if (!filters.containsKey("id"))
					throw ErrorFactory.invalidInput("Column: Id is required.");

				j.put("json/id", ((FilterTerm) filters.get("id")).getValue(),
						JsonType.STRING);
			} else {
				// custom JSON path?
				if (filters.size() > 0) {
					Enumeration filterkeys = filters.keys();
					while (filterkeys.hasMoreElements()) {
						String filterKey = (String) filterkeys.nextElement();
						FilterTerm filter = (FilterTerm) filters.get(filterKey);
						// Each filter goes under the column's search filter name when the builder
						// uses search names and the column has one; otherwise it goes under
						// other:jsonpath.
						j.put((new StringBuilder()).append("/json/")
								.append((filterBuilder.usesSearchFilterNames()
										&& filter.getColumn().getAttribute(MailChimpDataSource.searchFilterName) != null)
												? filter.getColumn().getAttribute(MailChimpDataSource.searchFilterName)
												: filter.getColumn().getAttribute("other:jsonpath"))
								.toString(),
								((FilterTerm) filters.get(filterKey)).getValue(),
								MetadataUtil.toJsonType(filter.getColumn().getDataType(), JsonType.STRING));
					}
				}
			}

			settings.set("postdata", j.toString());
		}

		// A listmembers query with no filters reuses the session ListId. The finally block removes
		// it from the context's session attributes, so the value applies to one statement only.
		if (StringUtil.equalsIgnoreCase(tableName, "listmembers") && filters.size() == 0)
			try {
				String listId = (String) SessionAttributes
						.get(session, "listid");
				if (!StringUtil.isEmpty(listId))
					filters
							.put(
									"listid",
									new FilterTerm("listid", listId,
											Operator.EQUAL,
											new ColumnInfo("listid", "listid")));
			} finally {
				SessionAttributes
						.forContext(context)
						.remove("listid");
			}
		// *** Transactional Emails processing ends here ***

		if (hasContactIdFilter) {
			// With a ContactId or EmailAddress filter, the member_id placeholder name is renamed
			// so that buildResource fills it from the matching filter.
			if (filters.containsKey("contactid"))
				resource = StringUtil.replace(resource, "member_id",
						"contact_id");
			else if (filters.containsKey("emailaddress"))
				resource = StringUtil.replace(
						resource, "member_id", "email_address");
		}
		resource = buildResource(resource, tableName, filters,
				isMailchimpQuery, filterBuilder);
		// An empty resource means an id could not be resolved; the statement ends with no request
		// and no rows.
		if (StringUtil.isEmpty(resource)) {
			return;
		} else {
			settings.set("resource", resource);

			// Filter values of pass-through columns are recorded before the request so
			// handleResponse can copy them into each row.
			recordColumnValues(filters);

			StringBuilder fields = new StringBuilder();
			StringBuilder columns = new StringBuilder();
			StringBuilder columnxpaths = new StringBuilder();
			StringBuilder aggregates = new StringBuilder();
			StringBuilder aggregatexpaths = new StringBuilder();

			// Get SQL SELECT clause information
			CloneableList fieldTerms = query.getClause().getFields();

			String id = "";
			FilterTerm keyColumnFilter = null;

			// On tables that accept either key, a ContactId filter sets appendtable to true and an
			// EmailAddress filter sets it to false; otherwise the key column filter supplies the
			// id.
			if (StringUtil.toBoolean(tableInfo.getAttribute(MailChimpDataSource.supportsContactIdAndEmailFilter), false)) {
				if (filters.containsKey("contactid")) {
					keyColumnFilter = (FilterTerm) filters.get("contactid");
					settings.set("appendtable", "true");
				} else if (filters.containsKey("emailaddress")) {
					keyColumnFilter = (FilterTerm) filters.get("emailaddress");
					settings.set("appendtable", "false");
				} else
					keyColumnFilter = (FilterTerm) filters.get(keycolumn);
			} else {
				keyColumnFilter = (FilterTerm) filters.get(keycolumn);
			}

			if (keyColumnFilter != null)
				id = keyColumnFilter.getValue();

			settings.set("id", id);

			if (isMailchimpQuery) {
				// A lone COUNT makes a one-row request read from /json. The result column is the
				// alias, or else the function name, normalized; for example, SELECT COUNT(*) AS n
				// counts into n.
				if (fieldTerms.size() == 1 && fieldTerms
						.get(0) instanceof FunctionTerm && StringUtil
								.equalsIgnoreCase(((SelectTerm) fieldTerms.get(0)).getName(), "count")) {
					isCountQuery = true;

					pageSize = 1;
					settings.set("xpath", "/json");
					countColumnName = StringUtil.normalizeName(
							StringUtil.isEmpty(((SelectTerm) fieldTerms.get(0)).getAlias())
									? ((SelectTerm) fieldTerms.get(0)).getName()
									: ((SelectTerm) fieldTerms.get(0)).getAlias());

				} else if (fieldTerms.size() > 1) {
					// * Count(*) and field(s) in 'G' flag
					String addfieldsforcount = tableInfo.getAttribute(MailChimpDataSource.addFieldsForCount);
					if (!StringUtil.isEmpty(addfieldsforcount)) {
						String[] countFields = StringUtil.split(
								addfieldsforcount, true, ',');
						boolean isCount = false;
						boolean isValidSelect = true;
						String countAlias = null;
						for (int i = 0; i < fieldTerms.size(); i++)
							if ((fieldTerms
									.get(i)) instanceof FunctionTerm && StringUtil
											.equalsIgnoreCase(((SelectTerm) fieldTerms.get(i))
													.getName(),
													"count")) {
								isCount = true;
								countAlias = StringUtil.normalizeName(
										StringUtil.isEmpty(((SelectTerm) fieldTerms
												.get(i)).getAlias())
														? ((SelectTerm) fieldTerms
																.get(i)).getName()
														: ((SelectTerm) fieldTerms
																.get(i)).getAlias());
							} else if (!StringUtil.contains(
									countFields,
									((SelectTerm) fieldTerms
											.get(i)).getName(),
									true)) {
								isValidSelect = false;
								break;
							}
						if (isCount && isValidSelect) {
							isCountQuery = true;

							pageSize = 1;
							countColumnName = countAlias;
						}
					}
				}

				// Parallel paging applies only without the search endpoint, a count, a LIMIT below
				// the page size, or an id, and when the table allows it.
				if (usesPagination) {
					if (!usesSearchEndpoint && !isCountQuery && !hasMaxRows
							&& StringUtil.isEmpty(id)
							&& StringUtil.toBoolean(tableInfo.getAttribute("other:supportsparallelpagination"), true)) {
						// On the first call the provider gets the page size and the start offset,
						// with -1 meaning none and becoming 0. A placeholder token asks it to run
						// the pages, and this call returns without sending.
						if (StringUtil.isEmpty(nextToken)) {
							((ParallelPageProvider) pageProvider)
									.setPageSize(pageSize);
							((ParallelPageProvider) pageProvider)
									.setOffset(startOffset == -1 ? 0 : startOffset);
							pageProvider.setNextToken("foo");
							shouldExecute = false;
							return;
						}

						int offset[] = new int[1];
						// Later parallel pages decode their offset from the provider's token.
						offsetBase = ParallelPageProvider.parseOffset(nextToken, offset);

					} else {
						// For sequential paging, rows@next holds either a cursor or a numeric
						// offset.
						String nextVal = context.getString("rows@next");
						if (usesCursor)
							settings.set("cursor", nextVal);
						else {
							settings.set("offset", nextVal);
							offsetBase = StringUtil.toInt(nextVal, 0);
						}
					}
				}

				// A response is a list of items unless an id names one record or appendtable is
				// false.
				boolean multiitem = StringUtil.isEmpty(id)
						&& StringUtil.toBoolean(settings.get("appendtable"), true);

				boolean istar = false;
				// All columns are selected for SELECT *, null field lists, member tags, and tables
				// whose addfieldsforcount attribute is true.
				if (fieldTerms == null
						|| fieldTerms.size() > 0
								&& ((SelectTerm) fieldTerms.get(0)).getName().equals("*")
						|| isMemberTagsQuery || StringUtil.toBoolean(tableInfo.getAttribute("addfieldsforcount"), false)) {
					istar = true;
					appendColumns(fields, columns, columnxpaths,
							aggregates, aggregatexpaths, xpath, "*",
							multiitem);
				} else {
					for (Iterator iterator = fieldTerms.iterator(); iterator.hasNext(); appendColumns(
							fields, columns, columnxpaths, aggregates,
							aggregatexpaths, xpath, ((SelectTerm) iterator
									.next()).getName(), multiitem))
						;
				}

				// total_items is requested so the count can be read from the response.
				if (isCountQuery) {
					if (fields.length() > 0)
						fields.append(",");
					fields.append("total_items");
				}

				if (StringUtil
						.equalsIgnoreCase(tableName, "CampaignVariateContents"))
					fields.append(",variate_contents");

				// GoalsId is added when not already selected, because it is copied into id after
				// the request.
				if (isListMemberGoals && !isCountQuery && !istar)
					if (!StringUtil.containsText(columns.toString(),
							"GoalsId", true))
						appendColumns(fields, columns, columnxpaths,
								aggregates, aggregatexpaths, xpath,
								"GoalsId", multiitem);

				// The fields parameter is sent only when appendtable is not false or all columns
				// are selected, the table supports fields, and the search endpoint is not in use.
				if (StringUtil.toBoolean(
						settings.get("appendtable"), true) || istar)
					if (StringUtil.toBoolean(
							tableInfo.getAttribute("other:supportsfields"), true)
								&& !usesSearchEndpoint)
						settings.set("fields", fields.toString().toLowerCase());

				settings.set("columns", columns.toString());
				settings.set("hasidurl", isTransactional
						? StringUtil.defaultIfEmpty(
								tableInfo.getAttribute(MailChimpDataSource.hasIdUrl), "false")
						: "");
				settings.set("columnxpaths", columnxpaths.toString());
				settings.set("aggregates", aggregates.toString().toLowerCase());
				settings.set("aggregatexpaths",
						aggregatexpaths.toString());
				settings.set("evaluatedurl", filterBuilder.getEvaluatedUrl());
				settings.set("multiitemresponse",
						multiitem ? "true" : "false");

				// The query's own OFFSET is used only on the first sequential page. For example,
				// OFFSET 20 sends offset 20 first, and later pages send the decoded offsetBase,
				// such as 1020.
				if (usesPagination && StringUtil.isEmpty(id) && !usesSearchEndpoint) {
					if (usesCursor && !StringUtil.isEmpty(cursorToken))
						settings.set("cursor", cursorToken);
					else
						settings.set("offset",
								startOffset != -1 && offsetBase == 0
										? StringUtil.intToString(startOffset)
										: StringUtil.intToString(offsetBase));
					settings.set("count", String.valueOf(pageSize));
				}

				// Search responses are read as vector items and are not mapped by column element.
				if (usesSearchEndpoint) {
					settings.set("getallrepeatelementtags", "true");
					settings.set("skipmappingcolumnstoelementmap",
							"true");
					settings.set("usevectoritem", "true");
				}

				// With enhanced SQL, a 404 on a query gives an empty result instead of an error.
				try {
					if (shouldExecute)
						context
								.send(new SelectRequest(),
										settings, this);
				} catch (DriverException ex) {
					if ((StringUtil.getMessage(ex).contains("404 Not Found") || ExceptionUtil.isNotFound((Exception) ex))
							&& supportsEnhancedSql)
						;
					else
						throw ex;
				}

				// The first row's fields are mapped onto the metadata by JSON path; for goals, the
				// GoalsId value also becomes id.
				if (responseFields != null && !isMemberTagsQuery) {
					MetadataUtil.mapResponseFields(responseFields, metadata,
							"other:jsonpath");

					if (isListMemberGoals) {
						responseFields.put("id",
								responseFields.get("goalsid"));
					}
				}

				// A count query that got no response still returns one row: the count is 0, and
				// any other selected column takes its WHERE value, or null when it has none.
				if (isCountQuery && !countDone) {
					context.setColumn(countColumnName, "0");
					if (fieldTerms.size() > 1) {
						for (Iterator iterator1 = fieldTerms
								.iterator(); iterator1.hasNext();) {
							SelectTerm term = (SelectTerm) iterator1
									.next();
							if (term instanceof FunctionTerm && StringUtil
									.equalsIgnoreCase(term.getName(), "count"))
								;
							else {
								String alias = StringUtil
										.normalizeName(
												StringUtil.isEmpty(term.getAlias())
														? term.getName()
														: term.getAlias());
								FilterTerm filter = (FilterTerm) filters
										.get(StringUtil.normalizeName(alias));
								context
										.setColumn(alias, filter == null ? null : filter.getValue());
							}
						}

					}
					context.commitRow();
				}

			} else if (operation.equals("mailchimpAdd")) {
				// An insert reads all columns back from a single-item response; the builder must
				// produce post data or the insert fails before sending.
				settings.set("multiitemresponse", "false");
				appendColumns(fields, columns, columnxpaths,
						aggregates, aggregatexpaths, xpath, "*", false);

				settings.set("fields", fields.toString().toLowerCase());
				settings.set("columns", columns.toString());
				settings.set("columnxpaths", columnxpaths.toString());
				settings.set("aggregates", aggregates.toString().toLowerCase());
				settings.set("aggregatexpaths",
						aggregatexpaths.toString());
				settings.set("evaluatedurl", filterBuilder.getEvaluatedUrl());
				filterBuilder.setTransactional(isTransactional);

				String postdata = filterBuilder.buildPostData(query);
				if (StringUtil.isEmpty(postdata)) {
					throw ErrorFactory
							.generalError("Failed to generate post data for INSERT.");
				} else {
					settings.set("postdata", postdata);
					context
							.send(new InsertRequest(), settings, this);
					finishResult();
				}
			} else if (operation.equals("mailchimpUpdate")) {
				try {
					settings.set("multiitemresponse", "false");
					settings.set("evaluatedurl", filterBuilder.getEvaluatedUrl());
					appendColumns(fields, columns, columnxpaths,
							aggregates, aggregatexpaths, xpath, "*",
							false);
					// An update first reads the current row with a SQL query, then sends a JSON
					// body merging old and new values.
					filterBuilder.prepareUpdate(query);

					// For eCommerce carts the StoreId and Id columns are also
					// part of the WHERE clause used to read the current row.
					boolean isECommerce = StringUtil.equalsIgnoreCase(tableName, "ECommerceCarts");

					// Generate the WHERE clause including the StoreId and Id if
					// required for eCommerce carts
					StringBuilder localWhereClause = new StringBuilder();
					int wherecol;
					// Only key columns, plus StoreId and Id for ECommerceCarts, form the WHERE
					// clause, using their update clause values. Single quotes are doubled, so
					// O'Brien becomes [Name]='O''Brien'.
					for (wherecol = 0; wherecol < metadata.getColumnCount(); wherecol++) {
						ColumnInfo cinfo = metadata.getColumnAt(wherecol);

						// key columns, and for eCommerce carts the StoreId and
						// Id columns, are identified by name
						if (!cinfo.isKey() && (!isECommerce || !StringUtil
								.equalsIgnoreCase(cinfo.getName(), "StoreId")
								&& !StringUtil.equalsIgnoreCase(cinfo.getName(), "Id")))
							continue;
						String colname = cinfo.getName();
						String colval = MetadataUtil.getColumnValue(query
								.getUpdateClause().getValues(), colname);
						if (!StringUtil.isEmpty(colval)) {
							if (localWhereClause.length() > 0)
								localWhereClause.append("AND ");
							localWhereClause.append("[").append(colname).append("]='")
									.append(colval.replace("'", "''")).append("' ");
						}
					}

					QueryExecutor executor = new QueryExecutor();
					String selectSql = (new StringBuilder())
							.append("SELECT * FROM [").append(tableInfo.getCategory()).append("].[").append(tableName).append("] WHERE ")
							.append(localWhereClause.toString()).toString();
					QueryResult results = executor.prepare(connection, 1, selectSql)
							.execute(new ExecutionOptions());
					ColumnInfo resultsColumns[] = results.getColumns();

					// Result column names are lowercased so metadata names match without regard to
					// case.
					Hashtable<String, Integer> resultsColumnNameToIndexMap= new Hashtable<String, Integer>();

					if (results.next()) {
						for (wherecol = 0; wherecol < results.getColumnCount(); wherecol++)
							resultsColumnNameToIndexMap
									.put(resultsColumns[wherecol].getName().toLowerCase(),
											Integer.valueOf(wherecol));

						JsonBuilder json = new JsonBuilder();

						// Key columns named in the clause are lowercased for the lookups in the
						// loop below.
						String keycolumns[] = StringUtil.splitKeys(
								filterBuilder
										.getKeyColumns(query.getClause()),
								true);

						Vector<String> vKeyColumns = new Vector<String>();
						for (String keyName : keycolumns) {
							vKeyColumns.addElement(keyName.toLowerCase());
						}

						// Builds the update body, one column at a time, from the current value and
						// any new value.
						for (wherecol = 0; wherecol < metadata.getColumnCount(); wherecol++) {
							ColumnInfo cinfo = metadata.getColumnAt(wherecol);

							boolean exclude = StringUtil.toBoolean(cinfo.getAttribute("other:excludefromupdate"), false);

							// key columns are only updatable for transactional tables
							if (cinfo.isKey() && !isTransactional)
								continue;

							// read-only columns can't be updated
							if (cinfo.isReadOnly() && filters.get(cinfo.getName()) != null)
								throw ErrorFactory.createWithCategory(0, ErrorCategory.DATA_SOURCE,
										"The {0} column is read-only.", new Object[]{cinfo.getName()});
							if (cinfo.isReadOnly())
								continue;
							String name = cinfo.getName();

							Object oldValue = null;
							if (resultsColumnNameToIndexMap
									.containsKey(name.toLowerCase())) {
								oldValue = results
										.getValue(StringUtil
												.toInt(resultsColumnNameToIndexMap
														.get(name
																.toLowerCase())
														.toString(), 0));
							}

							String value = oldValue == null ? null : oldValue.toString();

							String updateValue = null;

							// try to get the updated value from WHERE clause
							if (filters.get(name) != null) {
								FilterTerm filter = (FilterTerm) filters
										.get(name);
								updateValue = filter.getValue();
							}
							String allValues;
							// When a column lists allowed values, a new value must be one of them.
							// For example, values "a,b" with new value c raises an error.
							if (!StringUtil.isEmpty(updateValue) && !StringUtil
									.isEmpty(allValues = cinfo.getAttribute("values"))) {
								String allowedValues[] = StringUtil.splitOn(allValues, ",");
								if (!StringUtil.contains(allowedValues, updateValue, false)) {
									throw ErrorFactory
											.createWithCategory(393220, ErrorCategory.SQL,
													"{0} supports only the following values: {1}.",
													new Object[]{name, allValues});
								}
							}

							// Column names containing * keep their current value.
							if (name.contains("*"))
								updateValue = value;

							// let's handle the aggregate columns

							boolean isaggregate = StringUtil.toBoolean(cinfo.getAttribute("other:aggregate"), false);

							int ctype = cinfo.getDataType();

							// Setting an excluded column fails the statement; an excluded column
							// without a new value is skipped further down.
							if (exclude && !StringUtil.isEmpty(updateValue)) {
								throw ErrorFactory
										.createWithCategory(0, ErrorCategory.DATA_SOURCE,
												"The {0} column is not updatable.",
												new Object[]{cinfo.getName()});
							}

							// Special case for handling start Date
							if (ctype == Types.DATE || ctype == Types.TIMESTAMP)
								if (StringUtil.isEmpty(updateValue) && value != null
										&& value
												.startsWith("0001-01-01"))
									continue;

							// Date time handling for update statements

							if (ctype == Types.DOUBLE)
								;
							else if (ctype == Types.DATE || ctype == Types.TIMESTAMP) {
								if (!StringUtil.isEmpty(value))
									value = DateValue
											.parse(value, false, true)
											.format("yyyy-MM-dd");
								if (!StringUtil.isEmpty(updateValue))
									updateValue = DateValue
											.parse(updateValue, false, false)
											.format("yyyy-MM-dd");
							}

							// Outside campaigns, a required column with neither a current nor a
							// new value stops the update.
							boolean required = StringUtil.toBoolean(cinfo.getAttribute("required"), false) || StringUtil
									.toBoolean(cinfo.getAttribute(MailChimpDataSource.inputRequiredSupport), false);
							if (!StringUtil.equalsIgnoreCase(tableName, "campaigns")
									&& required && StringUtil.isEmpty(value)
									&& StringUtil.isEmpty(updateValue))
								throw ErrorFactory
										.invalidInput("A value for the column [{0}] is required to update {1}.",
												name,
												tableName);
							// The new value wins over the current one. Key columns named in the
							// clause keep their current value for transactional tables and are
							// emptied for other tables.
							if (value != null || updateValue != null) {
								String newVal = null;
								if (value != null) {
									if (vKeyColumns
											.contains(name.toLowerCase())) {
										newVal = isTransactional ? value : ""; // a transactional row is named by its key
									} else if (updateValue != null) {
										newVal = updateValue;
									} else {
										newVal = value;
									}
								} else if (updateValue != null) {
									newVal = updateValue;
								} else {
									newVal = value;
								}

								// A column is written when either its new or its current value is
								// non-empty, so a current value can be cleared with an empty
								// string.
								if ((!StringUtil
										.isEmpty(newVal)) || (!StringUtil
												.isEmpty(value))) {
									// skip if excludeFromUpdate
									if (exclude) {
										continue;
									}
									int jsonDataType = JsonType.STRING;

									// Aggregate columns are written as raw JSON; booleans are
									// normalized and numeric types become JSON numbers.
									if (isaggregate) {
										jsonDataType = JsonType.RAW;
									} else {
										switch (ctype) {
											case Types.BOOLEAN :
												jsonDataType = JsonType.BOOLEAN;
												if (!StringUtil.isEmpty(newVal))
													newVal = StringUtil
															.booleanToString(StringUtil
																	.toBoolean(newVal, false));

												break;
											case Types.BIGINT :
											case Types.INTEGER :
											case Types.DOUBLE :
												jsonDataType = JsonType.NUMBER;
												break;
											case Types.CHAR :
											case Types.VARCHAR :
											default :
												jsonDataType = JsonType.STRING;
												break;
										}
									}
									json.put((new StringBuilder())
											.append("/json/")
											.append(cinfo
													.getAttribute("other:jsonpath"))
											.toString(), newVal,
											jsonDataType);
								}
							}
						}

						// The transactional API expects its key inside the body.
						if (isTransactional)
							json.put("/json/key", settings.get("transactionalapikey"),
									JsonType.STRING);

						settings.set("fields", fields.toString().toLowerCase());
						settings.set("columns", columns.toString());
						settings.set("columnxpaths", columnxpaths.toString());
						settings.set("aggregates", aggregates.toString().toLowerCase());
						settings.set("aggregatexpaths",
								aggregatexpaths.toString());
						settings.set("postdata", json.toString());

						// With enhanced SQL, a 404 on the update reports zero affected rows
						// instead of an error.
						try {
							context.send(
									new UpdateRequest(), settings, this);
							finishResult();
						} catch (DriverException ex) {
							if (StringUtil.containsText(StringUtil.getMessage(ex),
									"404 Not Found", true) && supportsEnhancedSql) {
								context.getResultRow().removeColumns("*");
								context.getResultRow().set("@isnonquery", "true");
								context.getResultRow().set("@affectedrows", "0");
								context.commitRow();
							} else
								throw ex;
						}
					} else {
						// When no current row is found, enhanced SQL reports zero affected rows;
						// otherwise the update fails, naming the id and table.
						if (!supportsEnhancedSql)
							throw ErrorFactory
									.createWithCategory(262146, ErrorCategory.HTTP,
											"No record found with id '{0}' on the table '{1}'.",
											new Object[]{id, tableName});
						context.getResultRow().removeColumns("*");
						context.getResultRow().set("@isnonquery", "true");
						context.getResultRow().set("@affectedrows", "0");
						context.commitRow();
					}
				} catch (Exception ex) {
					throw ExceptionUtil.wrap((Throwable) ex);
				}
			} else if (operation.equals("mailchimpDelete")) {
				// A delete needs the key value found from the filters; it reports 1 affected row,
				// or 0 on not-found or when the response's deleted field is false.
				settings.set("evaluatedurl", filterBuilder.getEvaluatedUrl());
				if (StringUtil.isEmpty(id))
					throw ErrorFactory
							.invalidInput("The id must be specified to perform a DELETE");
				try {
					String affectedrows = "1";
					try {
						context.send(new DeleteRequest(),
								settings, this);
						if (pendingResponse != null && "false".equals(pendingResponse.get("deleted")))
							affectedrows = "0"; // an allowlist entry that was not there
					} catch (DriverException e) {
						if (ExceptionUtil.isNotFound((Exception) e))
							affectedrows = "0";
						else
							throw e;
					}
					context.setColumn("@affectedrows", affectedrows);
					context.commitRow();
				} catch (DriverException ex) {
					// A 404 that escapes the inner handler gives zero affected rows under enhanced
					// SQL.
					if (StringUtil.getMessage(ex).contains("404 Not Found") && supportsEnhancedSql) {
						context.getResultRow().removeColumns("*");
						context.getResultRow().set("@isnonquery", "true");
						context.getResultRow().set("@affectedrows", "0");
						context.commitRow();
					} else
						throw ex;
				}
			} else {
				throw ErrorFactory.createWithCategory(327682, ErrorCategory.SQL,
						"Invalid operation name: [{0}]", new Object[]{operation});
			}
		}
	}

	/**
	 * Member tag rows repeat under /json/members/tags; other tables use subrelativexpath, or null
	 * when it is empty.
	 */
	private String getSubRepeatElementXPaths() throws DriverException {
		if (isMemberTagsQuery) {
			return "/json/members/tags";
		} else {
			return StringUtil.defaultIfEmpty(settings.get("subrelativexpath"), null);
		}
	}

	/**
	 * Adds each selected metadata column that has other:internalname and is not a pseudocolumn to
	 * the comma lists. Every such column goes into fields; aggregates go into the aggregate lists
	 * and the rest into the column lists.
	 */
	private void appendColumns(StringBuilder fields, StringBuilder columns,
			StringBuilder columnxpaths, StringBuilder aggregates,
			StringBuilder aggregatexpaths, String xPath,
			String columnname, boolean multiitem) throws DriverException {
		for (int i = 0; i < metadata.getColumnCount(); i++) {
			ColumnInfo cinfo = metadata.getColumnAt(i);
			// Skip internal columns and (pseudocolumns)
			if (!StringUtil.isEmpty(cinfo.getAttribute("other:internalname"))) {
				// Skip if column is not available in select statement
				if (!columnname.equals("*") && !columnname.toLowerCase()
						.equals(cinfo.getName().toLowerCase()))
					continue;
				if (StringUtil.toBoolean(cinfo.getAttribute("ispseudocolumn"), false))
					continue;
				if (fields.length() > 0)
					fields.append(",");
				// A JSON path's slashes become dots, with the item XPath as a prefix for list
				// responses. For example, xpath members and path merge_fields/FNAME give
				// members.merge_fields.FNAME.
				fields.append(multiitem ? (new StringBuilder())
						.append(xPath).append(".").toString() : "")
						.append(
								cinfo.getAttribute("other:jsonpath").replace('/', '.'));

				if (StringUtil.toBoolean(cinfo.getAttribute("other:aggregate"), false)) {
					if (aggregates.length() > 0)
						aggregates.append(",");
					if (aggregatexpaths.length() > 0)
						aggregatexpaths.append(",");

					aggregates.append(cinfo.getName());
					aggregatexpaths.append(cinfo
							.getAttribute("other:jsonpath"));
				} else {
					if (columns.length() > 0)
						columns.append(",");
					if (columnxpaths.length() > 0)
						columnxpaths.append(",");

					columns.append(cinfo.getName());
					columnxpaths.append(cinfo.getAttribute("other:jsonpath"));
				}

			}
		}

	}

	// Builds the resource path for the table, filling its placeholders from the
	// filters and other known values
	private String buildResource(String resource, String tableName,
			Hashtable<String, FilterTerm> filters, boolean isQuery,
			FilterBuilder filterBuilder) throws DriverException {
		// Returns the resource path, or null when an id cannot be resolved, and may add filters
		// for the placeholders it fills.
		String resourcePath = resource != null ? resource : "";
		String tableNameLowercase = tableName.toLowerCase();

		// Member tags and transactional tables take their resource from the catalog: a
		// transactional table prefers the view's resource and xpath over the table's, and member
		// tags use lists/<view ListId>/members.
		if (isMemberTagsQuery || isTransactional) {
			TableInfo viewInfos[];
			TableInfo tableInfos[];
			try {
				viewInfos = connection.getViews(
						session.getCatalog(), session.getSchema(), tableName);

				tableInfos = connection.getTables(session.getCatalog(),
						session.getSchema(), tableName);
			} catch (Exception ex) {
				throw ExceptionUtil.wrap((Throwable) ex);
			}

			if (viewInfos.length < 1 && tableInfos.length < 1) {
				throw ErrorFactory.createWithCategory(0, ErrorCategory.METADATA,
						"Table [{0}] not found.", new Object[]{tableName});
			} else {
				if (isTransactional) {
					if (viewInfos.length > 0) {
						resourcePath = viewInfos[0].getAttribute("resource");
						settings.set("xpath", viewInfos[0].getAttribute("xpath"));
					} else {
						resourcePath = tableInfos[0].getAttribute("resource");
						settings.set("xpath", tableInfos[0].getAttribute("xpath"));
					}
				} else {
					String listPath = StringUtil.format(
							"lists/{0}",
							new String[]{viewInfos[0].getAttribute("ListId")});
					resourcePath = (new StringBuilder())
							.append(listPath).append("/members").toString();
				}
				return resourcePath;
			}
		} else {
			// ListMembers_ tables outside search, and ListMergeFields_ tables, find their ListId
			// by matching the table name. The path becomes lists/<id>/members or
			// lists/<id>/merge-fields, and it is unchanged when no table matches.
			if (isMembersQuery && !usesSearchEndpoint || tableNameLowercase.startsWith("listmergefields_")) {

				TableInfo tableInfos[];
				try {
					tableInfos = connection.getTables(session.getCatalog(), session.getSchema(), null);
				} catch (Exception ex) {
					throw ExceptionUtil.wrap((Throwable) ex);
				}
				for (int i = 0; i < tableInfos.length; i++) {
					if (tableInfos[i].getName().equalsIgnoreCase(tableName)) {
						String temp = StringUtil.format("lists/{0}",
								new String[]{tableInfos[i].getAttribute("ListId")});

						if (isMembersQuery) {
							resourcePath = (new StringBuilder())
									.append(temp).append("/members").toString();
							return resourcePath;
						}
						if (tableNameLowercase.startsWith("listmergefields_"))
							temp = (new StringBuilder()).append(temp).append("/merge-fields")
									.toString();
						resourcePath = temp;
						break;
					}
				}

				return resourcePath;
			}

			if (hiddenObjects)
				resourcePath = tableInfo.getAttribute("resource");

			// EcommerceOrders queries without StoreId or Id filters read orders across all stores.
			if (isQuery && StringUtil.equalsIgnoreCase(tableName, "EcommerceOrders")
					&& !filters.containsKey("storeid")
					&& !filters.containsKey("id"))
				resourcePath = "ecommerce/orders";

			int placeHolderIndex;
			// Each pass fills the first {name}. The name is matched without regard to case against
			// column JSON paths. For example, lists/{list_id}/segments with a ListId filter abc
			// becomes lists/abc/segments.
			while (resourcePath.indexOf("{") > 0) {
				placeHolderIndex = resourcePath
						.indexOf("{");
				String placeHolderName = resourcePath.substring(
						placeHolderIndex + 1,
						resourcePath.indexOf("}", placeHolderIndex));
				String columnName = "";
				String jsonPath = "";
				String columnValue = "";
				ColumnInfo columnInfo = null;

				for (int i = 0; i < metadata.getColumnCount(); i++) {
					columnInfo = metadata.getColumnAt(i);
					jsonPath = columnInfo.getAttribute("other:jsonpath");

					if (jsonPath != null && jsonPath.toLowerCase()
							.equals(placeHolderName.toLowerCase())) {
						columnName = columnInfo.getName();
						break;
					}
				}

				if (columnName.equals(""))
					throw ErrorFactory
							.generalError("Failed to build resource from inputs");

				// A query on a required placeholder column with no filter fails here, before the
				// other value sources are tried.
				if (isQuery && !filters
						.containsKey(columnName.toLowerCase())) {
					if (StringUtil
							.toBoolean(metadata.getColumn(columnName)
									.getAttribute("required"), false))
						throw ErrorFactory
								.invalidInput("Column {0} is required when querying {1} table.",
										columnName, tableName);
				}

				// The value comes from the first source that has one: a filter, a clause value, a
				// select term, an earlier request object, and finally the id resolver. Values
				// found in the middle three sources, or by the resolver, are stored on the request
				// for later calls.
				if (filters.containsKey(columnName.toLowerCase())) {
					columnValue = ((FilterTerm) filters
							.get(columnName.toLowerCase())).getValue();
				} else if (MetadataUtil.getColumnValue(query
						.getClause().getValues(), columnName) != null) {
					columnValue = MetadataUtil.getColumnValue(query
							.getClause().getValues(), columnName);
					currentRequest.setObject(columnName, columnValue);
				} else if (MetadataUtil.getTermValue(query.getClause()
						.getFields(), columnName) != null) {
					columnValue = MetadataUtil.getTermValue(query.getClause()
							.getFields(), columnName);
					currentRequest.setObject(columnName, columnValue);
				} else if (currentRequest.getObject(columnName) != null) {
					columnValue = (String) currentRequest.getObject(columnName);
				} else {
					MailchimpIdResolver idResolver = new MailchimpIdResolver();
					columnValue = idResolver.resolveId(currentRequest, settings, columnName,
							jsonPath, tableName,
							connection.getOptions(), filters);
					// An empty resolved id ends resource building, and execute then returns
					// without sending a request.
					if (StringUtil.isEmpty(columnValue)) {
						return null;
					}

					settings.set(columnName, columnValue);
					currentRequest.setObject(columnName, columnValue);
				}
				// The filled value also becomes an equality filter unless one exists, so later key
				// and count steps see it.
				if (!filters.containsKey(StringUtil.normalizeName(columnName))) {
					filters
							.put(
									StringUtil.normalizeName(columnName),
									new FilterTerm(columnName, columnValue,
											Operator.EQUAL,
											metadata.getColumn(columnName)));
				}
				// After encoding, any + is turned into %20, so a value such as a b is placed into
				// the path as a%20b.
				resourcePath = resourcePath.replace(
						(new StringBuilder()).append("{").append(
								placeHolderName).append("}")
								.toString(),
						HttpRequest.encode(columnValue).replace("+", "%20"));
				// Placeholder values are passed through by default unless the column's attribute
				// says otherwise.
				recordColumnValue(columnInfo, columnValue, true);
			}

			return resourcePath;
		}
	}

	/**
	 * Records the filter value of every column that has one, so that it can be
	 * appended to the rows returned by this query.
	 */
	private void recordColumnValues(Hashtable<String, FilterTerm> filters)
			throws DriverException {
		// Filters are looked up by normalized column name; filter values are passed through only
		// when the column's attribute is true.
		if (metadata != null && filters != null) {
			for (int i = 0; i < metadata.getColumnCount(); i++) {
				ColumnInfo column = metadata.getColumnAt(i);
				FilterTerm whereTerm = filters.get(StringUtil
						.normalizeName(column.getName()));
				if (whereTerm != null) {
					recordColumnValue(column, whereTerm.getValue(), false);
				}

			}

		}
	}

	/**
	 * Saves the given column name/value pair, if the column is flagged for
	 * pass-through output, so that the value is appended to each row returned.
	 */
	private void recordColumnValue(ColumnInfo columnInfo, String value,
			boolean defaultValue) throws DriverException {
		// The first value recorded for a column name is kept; later ones are ignored.
		if (columnInfo != null && value != null) {
			String name = columnInfo.getName();
			if (!resultValues.containsKey(name))
				if (StringUtil.toBoolean(columnInfo.getAttribute(MailChimpDataSource.includeInPassthroughOutput), defaultValue))
					resultValues
							.put(
									name,
									value);

		}
	}

	/**
	 * The search endpoint uses its own XPath. Member and member tag tables use members, and
	 * merge-field tables use merge_fields. Otherwise the value comes from the table attribute or
	 * the existing setting.
	 */
	private String resolveXPath(String tableName) throws DriverException {
		String lowerTableName = tableName.toLowerCase();
		if (usesSearchEndpoint)
			return tableInfo
					.getAttribute(MailChimpDataSource.searchUrlXPath);
		if (isMembersQuery || isMemberTagsQuery) {
			return "members";
		} else {
			if (lowerTableName.startsWith("listmergefields_")) {
				return "merge_fields";
			} else {
				if (StringUtil.equalsIgnoreCase(tableName, "SegmentSnapshotMembers"))
					return tableInfo.getAttribute("xpath");
				if (StringUtil.equalsIgnoreCase(tableName, "AudienceSegments"))
					return tableInfo.getAttribute("xpath");
				return settings.get("xpath");
			}
		}
	}

	/**
	 * Called after an insert or update send to turn pendingResponse into output rows.
	 */
	private void finishResult() throws DriverException {
		if (pendingResponse == null) {
			// Member tag writes with no response report one affected row.
			if (isListMemberTags) {
				currentRequest.setColumn("@affectedrows", "1");
				currentRequest.commitRow();
				return;
			}
			// When the table expects an empty response, one affected row is reported. A second row
			// then carries the pass-through values and the id.
			if (StringUtil.toBoolean(settings.get("hasemptyresponse"),
					false)) {
				currentRequest.setColumn("@affectedrows", "1");
				currentRequest.commitRow();
				Enumeration enumeration = resultValues.keys();
				do {
					if (!enumeration.hasMoreElements()) {
						break;
					}
					String key = (String) enumeration.nextElement();
					currentRequest.setColumn(key, (String) resultValues.get(key));
				} while (true);
				if (!StringUtil.isEmpty(settings.get("id")))
					currentRequest.setColumn("id", settings.get("id"));
				currentRequest.commitRow();
			} else {
				// With no response and no empty response expected, zero affected rows are
				// reported.
				currentRequest.setColumn("@affectedrows", "0");
				currentRequest.commitRow();
			}
		} else {
			// The affected-row row is committed first, and then a row with the response columns.
			currentRequest.setColumn("@affectedrows", "1");
			currentRequest.commitRow();

			StringUtil.copyColumns(pendingResponse,
					currentRequest.getResultRow(), false);
			currentRequest.commitRow();
		}
	}

	@Override
	public String getName() {
		return "";
	}

	// ResponseHandler

	@Override
	public void handleResponse(HttpResponse response) throws DriverException {
		// Query rows are completed and committed here; any other operation keeps only the last
		// response for execute.
		if (isMailchimpQuery) {
			for (Enumeration enumeration = resultValues.keys(); enumeration
					.hasMoreElements();) {
				String key = (String) enumeration.nextElement();
				// Recorded filter and placeholder values are added to every query row.
				response.set(key,
						(new StringBuilder()).append(resultValues.get(key)).append("")
								.toString());
			}

			// A count response sets the count column from totalrows and commits a single row.
			if (isCountQuery) {
				response.set(countColumnName,
						response.get("totalrows"));
				currentRequest.commitRow();
				countDone = true;
				return;
			}

			// Fall back to the email id when no member id was returned
			if (hasContactIdFilter
					&& StringUtil.isEmpty(response.get("memberid"))) {
				{
					String emailid = response.get("emailid");

					if (!StringUtil.isEmpty(emailid))
						currentRequest.setColumn("memberid", emailid);
				}
			}

			// rowsSeen counts every row before the list and date checks, so paging follows the
			// rows the API returned.
			rowsSeen++;

			if (isCampaigns)
				response.set("itemurl",
						(new StringBuilder()).append(dataCenterUrl).append("campaigns/show/?id=")
								.append(response.get("webid")).toString());

			// Skip rows of lists other than the one requested in the query
			if (usesSearchEndpoint && listId != null) {
				// The search endpoint returns members of every list, so rows from other lists are
				// dropped.
				if (!StringUtil.equalsIgnoreCase(listId, response.get("list_id"))) {
					return;
				}
			}

			// capture the response fields of the first row
			if (responseFields == null)
				responseFields = response.getValues();

			// The next token is set once, when exactly pageSize rows have arrived. For example,
			// pageSize 1000 at offsetBase 2000 gives token 3000; a shorter page sets none and
			// paging stops. Cursor tables use next_cursor instead.
			if (usesPagination && !usesSearchEndpoint && rowsSeen % pageSize == 0
					&& rowsSeen / pageSize == 1) {
				if (usesCursor) {
					String cursor = response.get("next_cursor");
					if (!StringUtil.isEmpty(cursor))
						pageProvider.setNextToken(cursor);
				} else {
					pageProvider.setNextToken((new StringBuilder())
							.append(offsetBase + rowsSeen).append("").toString());

				}
			}

			for (int i = 0; i < metadata.getColumnCount(); i++) {
				ColumnInfo cinfo = metadata.getColumnAt(i);

				String name = cinfo.getName();
				// search rows come under their JSON names
				if (usesSearchEndpoint && response.get(name) == null && cinfo.getAttribute("other:jsonpath") != null)
					response.set(name, response.get(cinfo.getAttribute("other:jsonpath")));
				String value = response.get(name);

				// An empty date, or one starting with -001-11-30, becomes null. The whole row is
				// dropped when that column is one of the filter columns.
				if ((cinfo.getDataType() == Types.DATE || cinfo.getDataType() == Types.TIMESTAMP) && value != null
						&& (value.equals("")
								|| value.startsWith("-001-11-30"))) {
					// an empty date in a filtered column drops the row
					if (filterBuilder
							.getFilterColumnNames().contains(StringUtil.normalizeName(name)))
						return;

					response.set(name, null);
				}
			}

			// Member tag rows without a name are not committed.
			if (isMemberTagsQuery) {

				if (!StringUtil.isEmpty(response.get("name"))) {

					currentRequest.commitRow();

				}

			} else {

			currentRequest.commitRow();
			}
		} else
			pendingResponse = response;
	}
}
