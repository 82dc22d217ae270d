/*
 * Translates parsed SQL conditions, sorts and insert values into request parameters and a JSON
 * body for a remote API. Conditions arrive through addFilter, which checks column properties and
 * routes each one to applyCondition or applyStringCondition. Those methods, along with walkFilter,
 * addSort and populateFields, record FilterEntry objects in the inherited filters collection,
 * which getQueryString hands to buildQuery. buildPostdata runs checkColumns to reject read-only
 * columns and missing required columns and to add defaults, then writes each insert value at its
 * column's jsonpath. The fields spec, table name and key-wrapping setters feed those builders, so
 * they must be set before a query or body is built.
 */
package PridaNex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class ApiFilterBuilder extends FilterBuilder
{
	
	 /**
	  * Column metadata that walkFilter, populateFields and buildPostdata use to resolve column
	  * names.
	  */
	 private TableMetadata fieldTable = null;
	 /**
	  * When false, an OR anywhere in the WHERE tree makes walkFilter throw; when true, the OR
	  * subtree is skipped rather than walked.
	  */
	 private boolean allowOr = false;
	 /**
	  * Together with keyName, makes checkColumns add a json/key entry to the insert body.
	  */
	 private boolean wrapKey = false;
	 /**
	  * Set once any search-style condition is accepted by applyStringCondition, and never cleared
	  * afterwards.
	  */
	 private boolean matched = false;
	 /**
	  * Only matters for a SELECT operation, where it makes addFilter drop conditions on columns
	  * flagged addToUnsupportedByDefault.
	  */
	 private boolean selectMode = false;
	 private String name;
	 private String tableName = null;
	 /**
	  * Semicolon-separated; buildQuery gets every segment, and the first segment is a path whose
	  * {name} segments mark key columns that buildPostdata leaves out of the body.
	  */
	 private String fieldsSpec = "";
	 private String keyName = null;
	 /**
	  * Normalized names of date columns that received a < or <= condition.
	  */
	 private HashSet<String> beforeFields = new HashSet<String>();
	 

	 public ApiFilterBuilder(TableMetadata fieldTable, String name, boolean allowOr)
	 {
	    this.fieldTable = fieldTable;
	    this.name = name;
	    this.allowOr = allowOr;
	 }

	 @Override
	 public String getQueryString() throws ConnectorException
	 {
		 // The fifth argument is true only for a SELECT that has no filter stored under the
		 // normalized table name.
		 return super.buildQuery(this.filters, StringUtils.split(this.fieldsSpec, ";"), true, false, !this.filters.containsKey(StringUtils.normalize(this.tableName)) && this.operation == Operation.SELECT, this.flags);
	 }

	 
	 /**
	  * The work happens in walkFilter, which stores id equalities in filters; the value returned
	  * is always the empty string.
	  */
	 public String appendFilters(QueryContext state) throws ConnectorException
	 {
		 StringBuilder builder;
		 String retval = "";
		 builder = new StringBuilder();
		 walkFilter(state.getStatement().getWhere(), builder, this.fieldTable);
		 retval = "";

		 return retval;
	 }

	 
	 /**
	  * Returns an empty string when the state, its insert clause or the clause's item list is
	  * null, and otherwise the JSON body from buildPostdataJson. Any exception, including the
	  * read-only and missing-column errors, is passed through ExceptionUtils.wrap.
	  */
	 public String buildPostdata(QueryContext state) throws ConnectorException
	 {
		 String retval = "";
		 	 
		 try {
			 if (state != null && state.getInsertClause() != null && state.getInsertClause().getItems() != null) {
					retval = buildPostdataJson(this.fieldTable, state.getInsertClause().getItems(), state.getStatement().getTableName());
			 }
			 return retval;
		 		
		 } catch (Exception e) {
			 throw ExceptionUtils.wrap(e);
		 }
	 	 
	 }


	 /**
	  * Returns true only when the condition was stored. The column must be filterable and must
	  * list the operator among its supported ones. Even then the condition is dropped in two
	  * independent cases, because && binds tighter than ||: the column accepts only true and the
	  * value is "false" in any case, or select mode is on for a SELECT and the column is flagged
	  * addToUnsupportedByDefault.
	  */
	 @Override
	 public boolean addFilter(Operator operator, FilterCondition col, FilterCondition value, boolean isNull) throws ConnectorException
	 {
	    boolean retval = false;
	    if (StringUtils.toBoolean(col.column.getProperty("other:filterable"), false) && ApiRegistry.supportsOperator(col.column.getProperty("other:supportedoperators"), operator))
	    {
	      if (StringUtils.toBoolean(col.column.getProperty(MailChimpDataSource.supportsTrueOnly), false) && StringUtils.equalsIgnoreCase(value.value, "false") || (this.selectMode && this.operation == Operation.SELECT) && StringUtils.toBoolean(col.column.getProperty(MailChimpDataSource.addToUnsupportedByDefault), false))
	      {  	     
	    
	      } else
	      {
		       retval = applyCondition(operator, col, value, isNull);
	      }
	    }    
	    
	    return retval;
	  }


	 /**
	  * Chooses a storage form by column property and operator, checked in this order: search
	  * filter, IN, LIKE, date-time filter, then plain. The API filter name is the column's
	  * filterName property, falling back to col.value, then normalized.
	  */
	 private boolean applyCondition(Operator operator, FilterCondition col, FilterCondition value, boolean isNull) throws ConnectorException
	 {
	    String apiFilterName = StringUtils.normalize(StringUtils.coalesce(col.column.getProperty(MailChimpDataSource.filterName), col.value));
	    boolean retval = true;

	    if (StringUtils.toBoolean(col.column.getProperty(MailChimpDataSource.searchFilterSupport), false) && ApiRegistry.supportsOperator(col.column.getProperty(MailChimpDataSource.searchSupportedOperators), operator))
	    {
	      retval = applyStringCondition(operator, col, value, isNull);
	      this.matched = this.matched || retval;
	    } else if (operator == Operator.IN)
	    {
	      if (value.values != null)
	      {
	        // Joins the list with commas, turning timestamp items into DateFormatter's string
	        // form; for example IN ('a','b') becomes "a,b", stored as an EQUAL filter under the
	        // lowercased column name.
	        StringBuilder buffer = new StringBuilder();
	        Iterator it = value.values.iterator();
	        String str = null;
	        while (it.hasNext())
	        {
	          str = (String)it.next();
	          if (col.column.getSqlType() == Types.TIMESTAMP)
	            buffer.append(DateFormatter.parse(str).toString()).append(",");
	          else {
	            buffer.append(str).append(",");
	          }
	        }
	        // Drops the trailing comma the loop leaves after the last item.
	        buffer.setLength(buffer.length() - 1);
	        this.filters.put(col.column.getColumnName().toLowerCase(), new FilterEntry(apiFilterName, buffer.toString(), Operator.EQUAL, col.column));
	      }
	    } else if (operator == Operator.LIKE)
	    {
	      String strToModify = value.value;
	      // A shorter value cannot hold a prefix plus %, and the substring below needs at least
	      // two characters.
	      if (StringUtils.isEmpty(strToModify) || strToModify.length() < 2)
	        return false;
	      // strToModify is the value without its first and last characters, so "abc%" gives "bc"
	      // and the inner-wildcard checks look only inside the pattern.
	      strToModify = strToModify.substring(1, strToModify.length() - 1);

	      // Only a prefix pattern such as "abc%" is accepted; a leading %, a missing trailing %,
	      // or any inner % or _ makes the condition unsupported.
	      if ((StringUtils.startsWith(value.value, "%", false)) || 
	        (!StringUtils.endsWith(value.value, "%", false)) || 
	        (StringUtils.contains(strToModify, "%", false)) || 
	        (StringUtils.contains(strToModify, "_", false)))
	      {
	        return false;
	      }
	      // The prefix without its trailing %, for example "abc", is sent as an equality filter.
	      this.filters.put(col.column.getColumnName().toLowerCase(), new FilterEntry(apiFilterName, value.value.substring(0, value.value.length() - 1), Operator.EQUAL, col.column));
	    } else if (StringUtils.toBoolean(col.column.getProperty(MailChimpDataSource.dateTimeFilter), false))
	    {
	      // Date bounds are stored under since_ and before_ keys built from the column's
	      // internalname, not its column name.
	      String fieldName = col.column.getProperty("other:internalname");
	      DateFormatter dateTimeObj = DateFormatter.parse(value.value);

	      // For columns that allow only a single date filter, a second bound on the same field is
	      // refused once either key exists.
	      if ((StringUtils.toBoolean(col.column.getProperty(MailChimpDataSource.supportsSingleDateTimeFilter), false)) && (
	        (this.filters.containsKey("since_" + fieldName)) || (this.filters.containsKey("before_" + fieldName))))
	      {
	        return false;
	      }

	      // > stores the date as parsed under since_, while >= shifts it by -1 first; < shifts by
	      // -1 for before_, while <= keeps the date as parsed.
	      if (operator == Operator.BIGGER)
	      {
	        this.filters.put("since_" + fieldName, new FilterEntry("since_" + fieldName, dateTimeObj.toString(), Operator.EQUAL, col.column));
	      } else if (operator == Operator.BIGGER_EQUAL)
	      {
	        dateTimeObj.shift(-1);
	        this.filters.put("since_" + fieldName, new FilterEntry("since_" + fieldName, dateTimeObj.toString(), Operator.EQUAL, col.column));
	      } else if (operator == Operator.SMALLER)
	      {
	        this.beforeFields.add(StringUtils.normalize(col.column.getColumnName()));
	        dateTimeObj.shift(-1);
	        this.filters.put("before_" + fieldName, new FilterEntry("before_" + fieldName, dateTimeObj.toString(), Operator.EQUAL, col.column));
	      } else if (operator == Operator.SMALLER_EQUAL)
	      {
	        this.beforeFields.add(StringUtils.normalize(col.column.getColumnName()));
	        this.filters.put("before_" + fieldName, new FilterEntry("before_" + fieldName, dateTimeObj.toString(), Operator.EQUAL, col.column));
	      } else if (operator == Operator.EQUAL)
	      {
	        // Equality becomes a range: before_ takes the date as parsed, then the same object is
	        // shifted by -1 and its string is stored as since_, so the order of these lines
	        // matters.
	        this.filters.put("before_" + fieldName, new FilterEntry("before_" + fieldName, dateTimeObj.toString(), Operator.EQUAL, col.column));
	        dateTimeObj.shift(-1);
	        this.filters.put("since_" + fieldName, new FilterEntry("since_" + fieldName, dateTimeObj.toString(), Operator.EQUAL, col.column));
	      }
	    } else
	    {
	      // Array-typed filters get the value wrapped in double quotes, so abc becomes "abc";
	      // other columns keep the raw value and the original operator.
	      if (StringUtils.toBoolean(col.column.getProperty(MailChimpDataSource.isStringArrayFilter), false))
	        this.filters.put(col.column.getColumnName().toLowerCase(), new FilterEntry(apiFilterName, "\"" + value.value + "\"", operator, col.column));
	      else {
	        this.filters.put(col.column.getColumnName().toLowerCase(), new FilterEntry(apiFilterName, value.value, operator, col.column));
	      }
	    }
	    return retval;
	  }

	  /**
	   * Stores search conditions under the column's searchFilterName instead of its column name.
	   * Only EQUAL and LIKE are accepted; any other operator returns false and stores nothing.
	   */
	  private boolean applyStringCondition(Operator op, FilterCondition col, FilterCondition value, boolean isNull) throws ConnectorException
	  {
	    boolean retval = true;

	    String searchValue = value.value;
	    String name = col.column.getProperty(MailChimpDataSource.searchFilterName);

	    if (op == Operator.EQUAL)
	      this.filters.put(name, new FilterEntry(name, searchValue, op, col.column));
	    else if (op == Operator.LIKE)
	    {
	      String[] forbiddenChars = null;
	      // Spaces are forbidden in the pattern unless the column allows them; for example "john
	      // doe%" is refused without that property, while "john%" is stored as "john".
	      if (StringUtils.toBoolean(col.column.getProperty(MailChimpDataSource.searchSupportsSpace), false))
	        forbiddenChars = new String[] { "%", "_" };
	      else
	        forbiddenChars = new String[] { "%", "_", " " };
	      // The trailing-% test comes before containsAny, so the substring that drops the last
	      // character runs only on values already known to end in %.
	      if ((StringUtils.startsWith(searchValue, "%", false)) || 
	        (!StringUtils.endsWith(searchValue, "%", false)) || 
	        (StringUtils.containsAny(searchValue.substring(0, searchValue.length() - 1), forbiddenChars, false, true)))
	      {
	        return false;
	      }
	      // Unlike the LIKE branch in applyCondition, the stored entry keeps the LIKE operator.
	      this.filters.put(name, new FilterEntry(name, searchValue.substring(0, searchValue.length() - 1), op, col.column));
	    } else {
	      return false;
	    }
	    return retval;
	  }

	  /**
	   * Recursively walks the WHERE tree, storing only literal equalities on names listed by
	   * getIdFields; other comparisons store nothing. AND nodes recurse into both sides and NOT
	   * nodes are ignored. An OR throws unless allowOr is set, in which case its subtree is
	   * skipped.
	   */
	  private void walkFilter(Expression expr, StringBuilder filterStringBuilder, TableMetadata table) throws ConnectorException
	  {
	    if (expr == null) return;
	    if ((expr instanceof AndOrExpr))
	    {
	      AndOrExpr andOrExpr = (AndOrExpr)expr;

	      int k = 0;
	      switch (andOrExpr.getLogicalOperator()) {
	      case Or:
	        if (this.allowOr) break;
	        throw ErrorFactory2.notSupported("OR is not supported when filtering in the MailChimp API.");
	      default:
	        walkFilter((Expression)andOrExpr.getFirst(), filterStringBuilder, table);
	        walkFilter((Expression)andOrExpr.getSecond(), filterStringBuilder, table); }
	    }
	    else
	    {
	      if ((expr instanceof NotExpr)) {
	        return;
	      }
	      // Any node that is neither an AND/OR node nor a NOT node is treated as a comparison.
	      ComparisonExpr singleCondition = (ComparisonExpr)expr;

	      ExprTerm t = null;

	      if ((singleCondition.getLeft() instanceof ExprTerm))
	      {
	        t = (ExprTerm)singleCondition.getLeft();
	        AbstractRecord right = singleCondition.getRight();
	        // only literal equality on id-like columns is pushed to the API
	        if ((right.isLiteral()) && (singleCondition.getOperator() == Operator.EQUAL) && (getIdFields().containsKey(t.getName().toLowerCase())))
	        {
	          // The entry is keyed by the lowercased name, but it keeps the name as written and
	          // the column from fieldTable.
	          this.filters.put(t.getName().toLowerCase(), new FilterEntry(t.getName(), right.getValue().asString(""), singleCondition.getOperator(), this.fieldTable.getColumn(t.getName())));
	        }
	      } else
	      {
	        // A comparison with the column on the right side is recognised, but nothing is stored
	        // for it.
	        if ((singleCondition.getRight() instanceof ExprTerm)) {
	          t = (ExprTerm)singleCondition.getRight();
	          singleCondition.getLeft();
	        }
	        else {
	          return;
	        }

	      }

	      t.getName();
	    }
	  }

	  /**
	   * checkColumns runs first, so read-only or missing required columns fail before any value is
	   * written, and default values reach the builder before the supplied terms. Each term then
	   * adds its value unless it is a function, a {key} in the first fields-spec path, excluded
	   * through includeInPostdata, without a jsonpath, or empty or NULL.
	   */
	  private String buildPostdataJson(TableMetadata table, CloneableList<ExprTerm> terms, String targetTable) throws ConnectorException
	  {
	    ExprTerm term = null;
	    String key = null;

	    String jsonPath = null;
	    JsonBuilder builder = new JsonBuilder();
	    checkColumns(builder, table, terms, targetTable);
	    for (Iterator i = terms.iterator(); i.hasNext(); ) { term = (ExprTerm)i.next();
	      if ((!(term instanceof FunctionSpec)) && (!StringUtils.inArray(splitPathKeys(StringUtils.split(this.fieldsSpec, ";")[0]), term.getName(), true)))
	      {
	        key = term.getName();
	        ColumnMetadata columnMeta = table.getColumn(key);

	        if (StringUtils.toBoolean(columnMeta.getProperty("other:includeInPostdata"), true))
	        {
	          jsonPath = columnMeta.getProperty("other:jsonpath");
	          if (StringUtils.isEmpty(jsonPath)) continue;
	          ValueHolder termValue = term.getValueNode().getValue();
	          String value = termValue.asString("");
	          String values = columnMeta.getProperty("values");
	          if ((!StringUtils.isEmpty(value)) && (termValue.getType() != ValueType.NULL))
	          {
	            // When the column lists allowed values, comma-separated, the value must match one
	            // of them or an SQL error is thrown; for example values "a,b" rejects "c".
	            if ((!StringUtils.isEmpty(values)) && (!StringUtils.inArray(StringUtils.split(values, ","), value, false)))
	            {
	              throw ErrorFactory2.withCategory(393220, ErrorCategory.SQL, "{0} supports only the following values: {1}.", new Object[] { key, values });
	            }if (StringUtils.equalsIgnoreCase(targetTable, "ListMemberTags"))
	            {
	              builder.put("/json/tags[0]/name", value, JsonValueType.STRING);
	              builder.put("/json/tags[0]/status", "active", JsonValueType.STRING);
	            }
	            else
	              putJsonField(value, jsonPath, builder, columnMeta);
	          }
	        }
	      } }
	    return builder.toString();
	  }

	  /**
	   * Returns the names inside {} path segments; for example "lists/{listid}/members/{memberid}"
	   * gives listid and memberid. Segments without both braces are skipped.
	   */
	  private String[] splitPathKeys(String path)
	  {
	    ArrayList keys = new ArrayList();
	    String[] content = StringUtils.split(path, "/");
	    String next = null;

	    for (int i = 0; i < content.length; i++)
	    {
	      next = content[i];
	      if ((!StringUtils.beginsWith(next, "{")) || (!StringUtils.endsWith(next, "}", true))) continue;
	      keys.add(next.substring(1, next.length() - 1));
	    }

	    return StringUtils.toStringArray(keys);
	  }

	  /**
	   * Array columns are split by putJsonArray; all others go to /json/ plus the jsonpath after
	   * formatValue. The literals true and false, in any case, are typed BOOLEAN; otherwise
	   * aggregate columns are written RAW, and the rest use jsonTypeFor.
	   */
	  private void putJsonField(String value, String jsonPath, JsonBuilder builder, ColumnMetadata fieldInfo) throws ConnectorException
	  {
	    boolean aggregate = StringUtils.toBoolean(fieldInfo.getProperty("other:aggregate"), false);

	    if (StringUtils.toBoolean(fieldInfo.getProperty("other:array"), false))
	      putJsonArray(value, jsonPath, builder);
	    else
	      builder.put("/json/" + jsonPath, formatValue(value, fieldInfo.getSqlType()), StringUtils.equalsIgnoreCase(value, "true") ? JsonValueType.BOOLEAN : StringUtils.equalsIgnoreCase(value, "false") ? JsonValueType.BOOLEAN : aggregate ? JsonValueType.RAW : jsonTypeFor(fieldInfo.getSqlType()));
	  }

	  /**
	   * Scans every table column once. A read-only column named among the insert terms, compared
	   * case-insensitively, is collected. A writable column marked insertRequired and absent from
	   * the terms either gets its defaultValue written at its jsonpath or is collected as missing.
	   * Once a read-only column is found, later columns skip the required check, and the read-only
	   * error is thrown before the missing-column error.
	   */
	  private void checkColumns(JsonBuilder builder, TableMetadata tableInfo, CloneableList<ExprTerm> terms, String targetTable) throws ConnectorException
	  {
	    String source = null;
	    boolean readOnly = false;

	    ColumnMetadata c = null;

	    ArrayList readOnlyFields = new ArrayList();
	    ArrayList defaultValueFields = new ArrayList();

	    ExprTerm term = null;

	    boolean defined = false;
	    for (int i = 0; i < tableInfo.getColumnCount(); i++)
	    {
	      c = tableInfo.getColumnAt(i);

	      source = c.getColumnName();
	      readOnly = c.isReadOnly();
	      boolean defaultValueRequired = StringUtils.toBoolean(c.getProperty("other:insertRequired"), false);

	      if (readOnly)
	      {
	        for (Iterator it = terms.iterator(); it.hasNext(); ) { term = (ExprTerm)it.next();

	          if (!StringUtils.equalsIgnoreCase(term.getName(), source)) continue;
	          readOnlyFields.add(source);
	          break; }
	      } else if ((readOnlyFields.size() == 0) && (defaultValueRequired)) {
	        defined = false;
	        for (ExprTerm t : terms)
	        {
	          if (!StringUtils.equalsIgnoreCase(t.getName(), source)) continue;
	          defined = true;
	          break;
	        }if (!defined) {
	          String defaultValue = c.getProperty("other:defaultValue");
	          if (StringUtils.isEmpty(defaultValue))
	          {
	            defaultValueFields.add(source);
	          } else {
	            String jsonPath = c.getProperty("other:jsonpath");
	            if (!StringUtils.isEmpty(jsonPath)) {
	              putJsonField(defaultValue, jsonPath, builder, c);
	            }
	          }
	        }
	      }
	    }
	    if (readOnlyFields.size() > 0) {
	      StringBuilder buffer = new StringBuilder();
	      for (String str : (ArrayList<String>) readOnlyFields) buffer.append(str).append(", ");
	      String fieldList = buffer.toString();
	      // Trims the final ", " so that columns a and b read "a, b".
	      fieldList = fieldList.substring(0, fieldList.length() - 2);
	      throw ErrorFactory2.withCode(0, "The following columns are read-only in {0} table: {1}.", new Object[] { targetTable, fieldList });
	    }

	    if (defaultValueFields.size() > 0) {
	      StringBuilder buffer = new StringBuilder();
	      for (String str : (ArrayList<String>) defaultValueFields) buffer.append(str).append(", ");
	      String fieldList = buffer.toString();
	      fieldList = fieldList.substring(0, fieldList.length() - 2);
	      throw ErrorFactory2.withArgs("The following columns are required for inserting into {0} table: {1}.", targetTable, fieldList);
	    }

	    // Added only after both checks pass, so a rejected insert never gets the key.
	    if (this.wrapKey)
	      builder.put("json/key", this.keyName, JsonValueType.STRING);
	  }

	  /**
	   * Writes each comma-separated item at an indexed path, so "x,y" puts x at /json/path[0] and
	   * y at /json/path[1]; empty items are written as null.
	   */
	  private static void putJsonArray(String str, String jsonPath, JsonBuilder builder)
	    throws ConnectorException
	  {
	    String[] array = StringUtils.split(str, ",");
	    for (int i = 0; i < array.length; i++)
	    {
	      String item = array[i];
	      if (StringUtils.isEmpty(item)) {
	        item = null;
	      }
	      builder.put("/json/" + jsonPath + "[" + i + "]", item, JsonValueType.STRING);
	    }
	  }

	  /**
	   * Maps a java.sql.Types code to a JSON value type; codes not listed, such as CHAR, give
	   * UNTYPED.
	   */
	  private static int jsonTypeFor(int sourceType)
	  {
	    switch (sourceType)
	    {
	    case Types.BINARY:
	    case Types.VARCHAR:
	    case Types.DATE:
	    case Types.TIME:
	    case Types.TIMESTAMP:
	      return JsonValueType.STRING;
	    case Types.TINYINT:
	    case Types.BIGINT:
	    case Types.NUMERIC:
	    case Types.DECIMAL:
	    case Types.INTEGER:
	    case Types.SMALLINT:
	    case Types.FLOAT:
	    case Types.DOUBLE:
	      return JsonValueType.NUMBER;
	    case Types.BOOLEAN:
	      return JsonValueType.BOOLEAN;
	    }

	    return JsonValueType.UNTYPED;
	  }

	  /**
	   * Dates and timestamps are reparsed and written as yyyy-MM-dd'T'HH:mm:ss plus a zone, and
	   * booleans become "true" or "false". Every other type is returned unchanged. Parse failures
	   * are wrapped as SQL-category errors that name the value.
	   */
	  private String formatValue(String value, int sourceType)
    throws ConnectorException
  {
    String retVal = value;

    switch (sourceType)
    {
    case Types.DATE:
    case Types.TIMESTAMP:
      try
      {
        DateFormatter fmt = DateFormatter.parseWithOptions(retVal, false, true);
        retVal = fmt.format("yyyy-MM-dd'T'HH:mm:sszzz", false);
      }
      catch (Exception e)
      {
        throw ExceptionUtils.wrapWith(e, new ErrorMessage(ErrorCategory.SQL, 393217, "Failed parsing date value [" + value + "]"));
      }
    // The date case has no break and falls through to here, which ends the switch without any
    // further change.
    case Types.DOUBLE:
      break;
    case Types.BOOLEAN:
      try
      {
        // Any value that StringUtils.toBoolean does not read as true becomes "false".
        retVal = StringUtils.toBoolean(value, false) ? "true" : "false";
      }
      catch (Exception e) {
        throw ExceptionUtils.wrapWith(e, new ErrorMessage(ErrorCategory.SQL, 393217, "Failed parsing boolean value [" + value + "]"));
      }
    }

    return retVal;
  }

  /**
   * Builds a fresh table on each call. Only the keys matter, because walkFilter checks containsKey
   * with lowercased column names, so entries must stay lowercase.
   */
  private static Hashtable getIdFields()
  {
    Hashtable retval = new Hashtable();
    retval.put("id", true);
    retval.put("listid", true);
    retval.put("emailid", true);
    retval.put("campaignid", true);
    retval.put("workflowid", true);
    retval.put("conversationid", true);
    retval.put("folderid", true);
    retval.put("categoryid", true);
    retval.put("urlid", true);
    retval.put("memberid", true);
    retval.put("listmemberid", true);
    retval.put("segmentid", true);
    retval.put("datefrom", true);
    retval.put("dateto", true);
    retval.put("mergeid", true);
    retval.put("feedbackid", true);
    retval.put("domain", true);
    return retval;
  }

  /**
   * Copies each statement term's bound parameter value into filters, skipping terms whose value is
   * null. Entries are keyed by the column's own name from fieldTable, not lowercased as in
   * applyCondition. Every term's value node must be a ParamValue for the cast to succeed.
   */
  public void populateFields(QueryContext state)
    throws ConnectorException
  {
	FilterCondition field = null;
	FilterEntry next = null;

    for (ExprTerm t : state.getStatement().getTerms())
    {
      field = new FilterCondition();
      ApiRegistry.fillCondition((ParamValue)t.getValueNode(), field);

      if (field.value == null) continue;
      next = new FilterEntry();
      ColumnMetadata c = this.fieldTable.getColumn(t.getName());
      next.setName(c.getColumnName());
      next.setColumn(c);
      next.setValue(field.value);

      this.filters.put(c.getColumnName(), next);
    }
  }

  /**
   * Sends the column's sortname, or its internalname when sortname is absent, under the fixed keys
   * sort_field and sort_dir. Any direction other than Asc becomes DESC, and the sort is always
   * reported as handled.
   */
  @Override
  public boolean addSort(SortSpec spec)
    throws ConnectorException
  {
    String sortName = this.columns.getColumn(spec.getSortColumn()).getProperty("other:sortname");
    sortName = StringUtils.coalesce(sortName, this.columns.getColumn(spec.getSortColumn()).getProperty("other:internalname"));

    this.filters.put("sort_field", new FilterEntry("sort_field", sortName, Operator.EQUAL, null));

    this.filters.put("sort_dir", new FilterEntry("sort_dir", spec.getDirection() == SortDirection.Asc ? "ASC" : "DESC", Operator.EQUAL, null));

    return true;
  }

  /**
   * Returns a comma-joined list of selected names, for example "id,email". Plain columns count, as
   * do parameter terms with no value node or no bound value. Anything else is left out, and a
   * select that is not a ColumnSelect gives an empty string.
   */
  public String getSelectedFields(SelectClause columns) throws ConnectorException
  {
	StringBuffer selectedFields = new StringBuffer(200);
	if (!(columns instanceof ColumnSelect)) return selectedFields.toString();

    ColumnSelect select = (ColumnSelect)columns;
    boolean include = false;
    for (ExprTerm term : select.getColumns())
    {
      include = false;
      if (term.isPlainColumn())
      {
        include = true;
      } else if (term.isParameter())
      {
        ParamValue value = (ParamValue)term.getValueNode();
        if ((value == null) || (value.getBoundValue() == null)) {
          include = true;
        }
      }
      if (!include) continue;
      if (selectedFields.length() > 0) selectedFields.append(",");
      selectedFields.append(term.getName());
    }
    return selectedFields.toString();
  }

  public void setFieldsSpec(String spec)
  {
    this.fieldsSpec = spec;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public void setWrapKey(boolean wrap) {
    this.wrapKey = wrap;
  }

  public void setKeyName(String key) {
    this.keyName = key;
  }

  /**
   * Returns the set itself, so changes through it affect this builder.
   */
  public HashSet<String> getBeforeFields() {
    return this.beforeFields;
  }

  public boolean isMatched() {
    return this.matched;
  }

  public void setSelectMode(boolean mode) {
    this.selectMode = mode;
  }
}
