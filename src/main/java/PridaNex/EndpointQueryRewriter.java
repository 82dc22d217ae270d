package PridaNex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Decides which parts of a query are sent to the API endpoint: filters, limit, offset, COUNT,
 * ORDER BY and GROUP BY. Anything not pushed makes the rewrite Partial or adds an error.
 */
public class EndpointQueryRewriter
  extends BaseQueryRewriter
{
  /**
   * Table name in lower case mapped to the columns the API can filter on. Lookups lower-case the
   * table name, so every key here must be lower case.
   */
  private final Hashtable<String, String[]> primaryKeys = new Hashtable<>();
  /**
   * Key columns that cannot be pushed with IN on that table. Every entry must also appear in
   * primaryKeys, or it has no effect.
   */
  private final Hashtable<String, String[]> secondaryKeys = new Hashtable<>();

  private TableInfo endpointInfo;
  private ArrayList<ExprTerm> countAggregates = new ArrayList<>();

  /**
   * Starts empty so postProcess finds no required keys until rewrite has filled it.
   */
  private String[] keyFields = new String[0];

  /**
   * Lower-cased key column mapped to its GROUP BY term, filled by supportsGroupBy.
   */
  private Hashtable<String, AbstractRecord> groupedFilters = new Hashtable<>();

  public EndpointQueryRewriter() {
    this.primaryKeys.put("authorizedapps", new String[] { "Id" });
    this.primaryKeys.put("automationemailqueues", new String[] { "WorkflowId", "EmailId", "ListId", "Id" });
    this.primaryKeys.put("automationemails", new String[] { "WorkflowId" });
    this.primaryKeys.put("automations", new String[] { "Id" });
    this.primaryKeys.put("automationsremovedsubscribers", new String[] { "WorkflowId", "ListId", "Id" });
    this.primaryKeys.put("campaignfeedback", new String[] { "CampaignId", "FeedbackId", "ParentId", "BlockId" });
    this.primaryKeys.put("campaignfolders", new String[] { "Id" });
    this.primaryKeys.put("campaigns", new String[] { "Id" });
    this.primaryKeys.put("campaignopenemaildetails", new String[] { "CampaignId" });
    this.primaryKeys.put("conversationmessages", new String[] { "ConversationId", "Id", "ListId" });
    this.primaryKeys.put("conversations", new String[] { "CampaignId", "Id", "ListId" });
    this.primaryKeys.put("ecommercecartlines", new String[] { "StoreId", "CartId", "Id", "ProductId", "ProductVariantId" });
    this.primaryKeys.put("ecommercecarts", new String[] { "StoreId", "Id", "CampaignId" });
    this.primaryKeys.put("ecommercecustomers", new String[] { "StoreId", "Id" });
    this.primaryKeys.put("ecommerceorderlines", new String[] { "StoreId", "OrderId", "Id", "ProductId", "ProductVariantId" });
    this.primaryKeys.put("ecommerceorders", new String[] { "StoreId", "Id", "CampaignId", "CustomerId" });
    this.primaryKeys.put("ecommerceproducts", new String[] { "StoreId", "Id" });
    this.primaryKeys.put("ecommerceproductvariants", new String[] { "StoreId", "ProductId", "Id" });
    this.primaryKeys.put("filemanagerfiles", new String[] { "FolderId", "Id" });
    this.primaryKeys.put("filemanagerfolders", new String[] { "Id" });
    this.primaryKeys.put("filemanagerfolderfiles", new String[] { "FolderId", "CreatedBy", "Type" });
    this.primaryKeys.put("listmembers", new String[] { "ListId", "Id", "UniqueEmailId", "ContactId", "EmailAddress" });
    this.primaryKeys.put("listmemberactivity", new String[] { "ListId", "EmailId", "CampaignId" });
    this.primaryKeys.put("listmemberevents", new String[] { "ListId", "MemberId" });
    this.primaryKeys.put("listmembergoals", new String[] { "ListId", "EmailId" });
    this.primaryKeys.put("listmemberactivityfeeds", new String[] { "ListId", "EmailId" });
    this.primaryKeys.put("listmembernotes", new String[] { "ListId", "MemberId", "ContactId" });
    this.primaryKeys.put("listmembertags", new String[] { "ListId", "ListMemberId", "Id" });
    this.primaryKeys.put("listsurveys", new String[] { "ListId", "Id" });
    this.primaryKeys.put("listmergefields", new String[] { "ListId", "MergeId" });
    this.primaryKeys.put("lists", new String[] { "Id" });
    this.primaryKeys.put("listsegments", new String[] { "ListId" });
    this.primaryKeys.put("listlocations", new String[] { "ListId" });
    this.primaryKeys.put("listfacebookecommercereport", new String[] { "ReportingFacebookAdId" });
    this.primaryKeys.put("listsegmentmembers", new String[] { "ListId", "SegmentId", "UniqueEmailId" });
    this.primaryKeys.put("listactivity", new String[] { "ListId" });
    this.primaryKeys.put("liststagssearch", new String[] { "ListId", "Name" });
    this.primaryKeys.put("listclients", new String[] { "ListId" });
    this.primaryKeys.put("listinterestcategories", new String[] { "ListId", "Id" });
    this.primaryKeys.put("listgrowthhistory", new String[] { "ListId" });
    this.primaryKeys.put("liststwitterleadgencards", new String[] { "ListId", "TwitterCardId", "TwitterAccountId", "Id" });
    this.primaryKeys.put("listsignupforms", new String[] { "ListId" });
    this.primaryKeys.put("listswebhooks", new String[] { "ListId", "Id" });
    this.primaryKeys.put("listinterests", new String[] { "ListId", "CategoryId", "Id" });
    this.primaryKeys.put("listabuse", new String[] { "ListId", "Id", "CampaignId", "EmailId" });
    this.primaryKeys.put("reportabuse", new String[] { "CampaignId", "Id", "ListId", "EmailId" });
    this.primaryKeys.put("reportadvice", new String[] { "CampaignId" });
    this.primaryKeys.put("reportclickdetails", new String[] { "CampaignId", "Id" });
    this.primaryKeys.put("reportdomainperformance", new String[] { "CampaignId" });
    this.primaryKeys.put("reportemailactivity", new String[] { "CampaignId", "ListId", "EmailId" });
    this.primaryKeys.put("reportlocations", new String[] { "CampaignId" });
    this.primaryKeys.put("reporteepurls", new String[] { "CampaignId" });
    this.primaryKeys.put("reportsubreports", new String[] { "CampaignId" });
    this.primaryKeys.put("reportproductactivity", new String[] { "CampaignId" });
    this.primaryKeys.put("reportsentto", new String[] { "CampaignId", "ListId", "EmailId" });
    this.primaryKeys.put("reports", new String[] { "Id" });
    this.primaryKeys.put("templatefolders", new String[] { "Id" });
    this.primaryKeys.put("templates", new String[] { "Id", "FolderId" });
    this.primaryKeys.put("reportunsubscribes", new String[] { "CampaignId", "ListId", "EmailId" });
    this.primaryKeys.put("reportclickdetailsmembers", new String[] { "CampaignId", "UrlId", "ListId", "EmailId" });
    this.primaryKeys.put("messagecontent", new String[] { "Id" });
    this.primaryKeys.put("messages", new String[] { "Sender", "SearchByTags" });
    this.primaryKeys.put("surveyresponses", new String[] { "SurveyId" });
    this.primaryKeys.put("reportingsurveyquestions", new String[] { "SurveyId", "Id" });
    this.primaryKeys.put("reportingsurveyquestionanswers", new String[] { "SurveyId", "QuestionId" });
    this.primaryKeys.put("surveys", new String[] { "Id" });
    this.primaryKeys.put("ecommercepromorules", new String[] { "StoreId", "Id" });
    this.primaryKeys.put("ecommercepromocodes", new String[] { "StoreId", "PromoRuleId", "Id" });
    this.primaryKeys.put("ecommerceproductimages", new String[] { "StoreId", "ProductId", "Id" });
    this.primaryKeys.put("accountexports", new String[] { "Id" });
    this.primaryKeys.put("batchwebhooks", new String[] { "Id" });
    this.primaryKeys.put("facebookads", new String[] { "Id" });
    this.primaryKeys.put("landingpages", new String[] { "Id" });
    this.primaryKeys.put("reportingfacebookads", new String[] { "Id" });
    this.primaryKeys.put("reportinglandingpages", new String[] { "Id" });
    this.primaryKeys.put("verifieddomains", new String[] { "Domain" });
    this.primaryKeys.put("campaigncontents", new String[] { "CampaignId" });
    this.primaryKeys.put("campaignvariatecontents", new String[] { "CampaignId" });
    this.primaryKeys.put("connectedsites", new String[] { "Id" });
    this.primaryKeys.put("campaignsendchecklist", new String[] { "CampaignId" });
    this.primaryKeys.put("audiencesegments", new String[] { "ListId" });
    this.primaryKeys.put("segmentsnapshotmembers", new String[] { "ListId", "ListSegmentId", "SnapshotId" });
    this.primaryKeys.put("landingpagecontents", new String[] { "PageId" });
    this.primaryKeys.put("smscampaigns", new String[] { "Id" });
    this.primaryKeys.put("sendertimeseries", new String[] { "Address" });
    this.primaryKeys.put("templatetimeseries", new String[] { "Name" });
    this.primaryKeys.put("subaccounts", new String[] { "Id" });

    this.secondaryKeys.put("listmemberactivity", new String[] { "ListId", "MemberId", "ContactId" });
    this.secondaryKeys.put("listmemberevents", new String[] { "ListId", "MemberId" });
    this.secondaryKeys.put("listmembernotes", new String[] { "ListId", "MemberId", "ContactId" });
    this.secondaryKeys.put("listmembertags", new String[] { "ListId", "MemberId" });
    this.secondaryKeys.put("listmembergoals", new String[] { "ListId", "EmailId" });
    this.secondaryKeys.put("listmemberactivityfeeds", new String[] { "ListId", "EmailId" });
    this.secondaryKeys.put("ecommerceproductvariants", new String[] { "StoreId", "ProductId" });
    this.secondaryKeys.put("ecommerceorderlines", new String[] { "StoreId", "OrderId" });
    this.secondaryKeys.put("ecommercecartlines", new String[] { "StoreId", "CartId" });
    this.secondaryKeys.put("listsegmentmembers", new String[] { "ListId", "SegmentId" });
    this.secondaryKeys.put("listinterests", new String[] { "ListId", "CategoryId" });
    this.secondaryKeys.put("reportclickdetailsmembers", new String[] { "CampaignId", "UrlId" });
    this.secondaryKeys.put("automationemailqueues", new String[] { "WorkflowId", "EmailId" });
    this.secondaryKeys.put("ecommercepromocodes", new String[] { "StoreId", "PromoRuleId" });
    this.secondaryKeys.put("ecommerceproductimages", new String[] { "StoreId", "ProductId" });
    this.secondaryKeys.put("reportingsurveyquestionanswers", new String[] { "SurveyId", "QuestionId" });
    this.secondaryKeys.put("segmentsnapshotmembers", new String[] { "ListId", "ListSegmentId" });
  }

  @Override
  public void createFilterBuilder() throws ConnectorException {
    // SupportEnhancedSQL is treated as true when the property is not set.
    this.filterBuilder = new ApiFilterBuilder(this.schema, null, StringUtils.toBoolean(this.connection
          .getProperty("SupportEnhancedSQL"), true));
    this.filterBuilder.configure(this.connection);
    ((ApiFilterBuilder)this.filterBuilder).setSelectMode(true);
  }

  @Override
  public RewriteOutcome rewrite(Request request) throws Exception {
    QuerySpec qs = request.getStatement().getQuerySpec();

    String tableName = qs.getTable().getTableName();

    // Reference tables, and tables that carry references, are not rewritten at all.
    if (ReferenceFlattener.isReferenceTable(tableName) || ReferenceFlattener.hasReferences(qs.getTable().getReference()))
    {
      return new RewriteResult(RewriteStatus.None);
    }

    // Must be set before super.rewrite, because the supports callbacks read endpointInfo and
    // keyFields.
    this.endpointInfo = ApiRegistry.getTableInfo(this.connection, this.connection.getCatalog(), this.connection.getSchema(), tableName, true, true);

    // A missing requiredColumns attribute is split as an empty string.
    this.keyFields = StringUtils.splitToArray(StringUtils.defaultIfNull(this.endpointInfo.getAttribute(MailChimpDataSource.requiredColumns), ""), true, ",");

    return super.rewrite(request);
  }

  // A key column is filtered by the API, except for IN on keys that need the parent keys too
  @Override
  protected Object getFilterSupport(ComparisonExpr expr, TableRef target, String targetColumn) throws ConnectorException {
    // Example on ecommercecartlines: "CartId = 5" and "Id IN (1,2)" get Ultimate, but "CartId IN
    // (1,2)" gets None, because CartId is also a secondary key.
    if (this.primaryKeys.containsKey(StringUtils.toLowerCase(target.getName())) && StringUtils.contains(this.primaryKeys
        .get(StringUtils.toLowerCase(target.getName())), targetColumn, true))
    {
      if (expr.getOperator() != Operator.IN ||
        !this.secondaryKeys.containsKey(StringUtils.toLowerCase(target.getName())) || !StringUtils.contains(this.secondaryKeys
          .get(StringUtils.toLowerCase(target.getName())), targetColumn, true))
      {
        return new Support(Support.SupportLevel.Ultimate, -1);
      }
    }

    // Non-key columns, and IN on secondary keys, get None.
    return new Support(Support.SupportLevel.None, -1);
  }

  @Override
  protected boolean supportsLimit(AbstractRecord term) {
    try {
      // LIMIT is pushed only with no filters and no clause terms, on a paginating endpoint (the
      // default), and when the limit is strictly below the page size. With the default page size
      // of 1000, LIMIT 999 is pushed and LIMIT 1000 is not.
      int pageSize = StringUtils.toInt(this.connection.getProperty("pagesize"), 1000);
      int limit = term.getExpression().intValue(0);

      if ((this.filterTerms == null || this.filterTerms.size() == 0) && this.clauseTerms.size() == 0 && limit < pageSize
        && StringUtils.toBoolean(this.endpointInfo.getAttribute("other:supportspagination"), true))
      {
        return true;
      }

      return false;
    } catch (Exception ex) {
      return false;
    }
  }

  @Override
  protected boolean supportsOffset(AbstractRecord term) {
    try {
      // OFFSET needs a non-Transactional API type and pagination (default true), and the endpoint
      // must not use cursor pagination (default false).
      return (!StringUtils.equalsIgnoreCase(this.endpointInfo.getApiType(), "Transactional") &&
        StringUtils.toBoolean(this.endpointInfo.getAttribute("other:supportspagination"), true) &&
        !StringUtils.toBoolean(this.endpointInfo.getAttribute(MailChimpDataSource.usesCursorPagination), false));
    }
    catch (ConnectorException ex) {
      return false;
    }
  }

  @Override
  protected boolean supportsAggregate(ExprTerm term, RewriteContext ctx) {
    String name = term.getName();
    if (term instanceof FunctionSpec && (
      StringUtils.equalsIgnoreCase("COUNT", name) ||
      StringUtils.equalsIgnoreCase("COUNT_BIG", name))) {
      try {
        AbstractRecord arg = ((FunctionSpec)term).getArguments().get(0);

        // Only a special term, or a column the schema knows, qualifies. Accepted counts are kept
        // for postProcess, which decides how they run.
        boolean supported = (arg instanceof SpecialTerm || (arg instanceof ColumnRef && this.schema
          .hasColumn(((ColumnRef)arg).getColumnName())));

        if (supported) {
          this.countAggregates.add(term);
        }
        return supported;
      } catch (ConnectorException ex) {
        return false;
      }
    }

    return super.supportsAggregate(term, ctx);
  }

  @Override
  protected boolean supportsOrderBy(SourceItem item, RewriteContext ctx) {
    // ORDER BY is pushed only for a single FROM source whose table has supportsorderby set. The
    // attribute defaults to false.
    if (this.statement.getSelect().getFrom().getItems().size() > 1) return false;

    try {
      if (!StringUtils.toBoolean(this.schema.getTable(item.getName()).getAttribute("other:supportsorderby"), false)) return false;

      return true;
    } catch (ConnectorException ex) {
      return false;
    }
  }

  @Override
  protected void postProcess(ExprNode outcome) {
    // A matched search-endpoint filter always leaves the result Partial and sets a hint for
    // execution.
    if (((ApiFilterBuilder)this.filterBuilder).isMatched()) {
      this.queryHints.set("hassearchendpointfilter", "true");

      setStatus(RewriteStatus.Partial);
    }

    if (this.countAggregates.size() > 0) {
      // hasKeys stays true only if every required key column has a filter. The loop stops at the
      // first one missing. With no key fields it stays true.
      int i = 0;
      boolean hasKeys = true;
      while (i < this.keyFields.length && hasKeys) {
        hasKeys = this.filterBuilder.getFilters().containsKey(StringUtils.toLowerCase(this.keyFields[i]));
        i++;
      }

      boolean hasExpRequiredFilter = false;
      // other:select holds ';'-separated paths. For a path ending in "}", the last segment without
      // its braces is taken, so "a/{CampaignId}" gives "CampaignId".
      String exportFieldsStr = StringUtils.defaultIfNull(this.endpointInfo.getAttribute("other:select"), "");

      String[] exportFields = StringUtils.split(exportFieldsStr, ";");
      ArrayList<String> exportRequiredFields = new ArrayList<>();
      for (String expField : exportFields) {
        // The last path segment, without its enclosing braces, names a required field
        if (StringUtils.endsWith(expField, "}", true)) {
          String[] pathFields = StringUtils.split(expField, "/");
          exportRequiredFields.add(pathFields[pathFields.length - 1].substring(1, pathFields[pathFields.length - 1]
                .length() - 1));
        }
      }

      for (String exportRequiredField : exportRequiredFields) {
        if (this.filterBuilder.getFilters().containsKey(StringUtils.toLowerCase(exportRequiredField))) {
          hasExpRequiredFilter = true; break;
        }
      }
      // GROUP BY terms go to post-processing unless they cover exactly the key fields.
      if (this.groupedFilters.size() > 0 && !hasAllKeyFilters()) {
        applyGroupedFilters();
      }
      // With a search match, or a filter on an export-required field, counts are computed after
      // retrieval. Otherwise a count without every key filtered is reported as unsupported
      // grouping.
      if (((ApiFilterBuilder)this.filterBuilder).isMatched() || hasExpRequiredFilter) {
        for (ExprTerm arg : this.countAggregates) {
          addPostProcessing(arg, ClauseType.SelectListItem);
        }
        setStatus(RewriteStatus.Partial);
      }
      else if (!hasKeys) {
        addError(ErrorKind.Unsupported, ClauseType.Grouping);
      }
    }

    try {
      // Transactional templates: a label filter, else a name filter, is handled by the API
      if (StringUtils.toBoolean(this.endpointInfo.getAttribute("other:usesTransactionalAPI"), false) &&
        StringUtils.equalsIgnoreCase(this.endpointInfo.getName(), "templates")) {

        // Only the first label comparison, or failing that the first name comparison, is removed.
        // An empty WHERE list is dropped as a whole, and the term also leaves filterTerms.
        List<?> wherenodes = this.clauseTerms.get(ClauseType.Where);
        if (wherenodes != null) {
          ComparisonExpr labelNode = null;
          ComparisonExpr nameNode = null;
          for (Object node : wherenodes) {
            if (node instanceof ComparisonExpr && ((ComparisonExpr)node).getLeft() instanceof ColumnRef) {

              String columnName = ((ColumnRef)((ComparisonExpr)node).getLeft()).getColumnName();
              if (labelNode == null && StringUtils.equalsIgnoreCase(columnName, "label")) {
                labelNode = (ComparisonExpr)node;
              }
              else if (nameNode == null && StringUtils.equalsIgnoreCase(columnName, "name")) {
                nameNode = (ComparisonExpr)node;
              }
            }

            if (labelNode != null && nameNode != null)
              break;
          }
          ComparisonExpr templateFolderNode = (labelNode != null) ? labelNode : nameNode;

          if (templateFolderNode != null) {
            wherenodes.remove(templateFolderNode);
            if (wherenodes.isEmpty()) {
              this.clauseTerms.remove(ClauseType.Where);
            }
            this.filterTerms.remove(templateFolderNode);
          }
        }
      }
    } catch (ConnectorException ex) {
      // The error is kept in lastError instead of being thrown.
      this.lastError = ex;
    }
  }

  private boolean hasAllKeyFilters() {
    // True only when the grouped columns equal the key fields, ignoring case. Equal sizes plus
    // containment prove this, and two empty sets also give true.
    if (this.groupedFilters.size() != this.keyFields.length) {
      return false;
    }
    for (Enumeration<String> enumeration = this.groupedFilters.keys(); enumeration.hasMoreElements(); ) {
      String key = enumeration.nextElement();
      if (!StringUtils.contains(this.keyFields, key, true))
        return false;
    }
    return true;
  }

  private void applyGroupedFilters() {
    for (Enumeration<String> enumeration = this.groupedFilters.keys(); enumeration.hasMoreElements(); ) {
      String key = enumeration.nextElement();
      // Each grouped term is moved to post-processing, which makes the rewrite Partial.
      addPostProcessingRecord(this.groupedFilters.get(key), ClauseType.Grouping);
    }
    setStatus(RewriteStatus.Partial);
  }

  @Override
  protected boolean supportsGroupBy(AbstractRecord predicate, RewriteContext ctx) {
    // The predicate must be a ColumnRef. Any other term throws ClassCastException.
    String columnName = ((ColumnRef)predicate).getColumnName();
    if (StringUtils.contains(this.keyFields, columnName, true)) {
      // The key is lower-cased, so the same column written in another case replaces the earlier
      // entry.
      this.groupedFilters.put(StringUtils.toLowerCase(columnName), predicate);
      return true;
    }
    return super.supportsGroupBy(predicate, ctx);
  }

  @Override
  protected RewriteOutcome rewriteTree(ExprNode tree) {
    // An empty tree returns None without reaching the base rewrite.
    if (tree.isEmpty()) {
      return new RewriteResult(RewriteStatus.None);
    }
    return super.rewriteTree(tree);
  }
}
