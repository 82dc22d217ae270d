/*
 * Chooses, for a table name, the parent-table references or raw WHERE subqueries to attach, and
 * leaves out any whose linking column the query already filters. collect walks the parsed
 * condition tree and stores each accepted column comparison as a FilterParams entry in the
 * inherited filters. Each entry is keyed by a table-qualified column name, which qualifyAlias also
 * records in the aliases map. getForeignKeys and addSubqueryFilter then test and read those
 * entries through lookupAlias. prepare empties the alias map for each statement, and execute sets
 * the transactional flag from the query target before delegating; that flag switches
 * getForeignKeys between two table lists and addSubqueryFilter between composite references and
 * SQL text.
 */
package PridaNex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ForeignKeyQueryBuilder extends BaseQueryBuilder {
    /**
     * Maps a normalized bare column name to the table-qualified key its filter was stored under.
     * qualifyAlias writes it, lookupAlias reads it and prepare empties it. A later table that
     * registers the same column replaces the earlier entry.
     */
    private Hashtable<String, String> aliases = new Hashtable<String, String>();
    /**
     * Set by execute from the statement's target and read by getForeignKeys and addSubqueryFilter;
     * it starts false and keeps its last value when a statement has no target.
     */
    private boolean transactional = false;

    public ForeignKeyQueryBuilder(Session connection, Context2 context) {
        super(connection, context);
        // With strict set, collect descends only through AND nodes, so conditions under an OR are
        // never recorded as filters.
        strict = true;
    }

    @Override
    public Request prepare(Statement stmt) throws Exception {
        // Clearing first keeps qualified keys from an earlier statement from redirecting this
        // statement's lookupAlias calls.
        aliases.clear();
        return super.prepare(stmt);
    }

    @Override
    public ArrayList<ForeignKeyRef> getForeignKeys(String tableName) {
        // A table name not matched below yields an empty list, and every branch adds at most one
        // entry, so the result holds zero or one reference.
        ArrayList<ForeignKeyRef> keys = new ArrayList<ForeignKeyRef>();
        // Transactional targets use only this short table list; none of the table names after the
        // else is considered for them.
        if (transactional) {
            // Each transactional reference is added only when the query has no filter on the
            // linking column, looked up through lookupAlias so a table-qualified filter key is
            // found. Example: MessageContent with no id filter yields a reference from id to
            // messages.id; with an id filter the list stays empty.
            if (StringUtils.equalsIgnoreCase("MessageContent", tableName)
                    && !filters.hasFilter(lookupAlias("id"))) {
                keys.add(new ForeignKeyRef("id", "messages", "id"));
            } else if (StringUtils.equalsIgnoreCase("SenderTimeSeries", tableName)
                    && !filters.hasFilter(lookupAlias("address"))) {
                keys.add(new ForeignKeyRef("Address", "UserSenders", "Address"));
            } else if (StringUtils.equalsIgnoreCase("TemplateTimeSeries", tableName)
                    && !filters.hasFilter(lookupAlias("name"))) {
                keys.add(new ForeignKeyRef("Name", "templates", "Name"));
            }
        } else {
            // Composite-key tables go through addSubqueryFilter, which makes its own filter
            // checks; here the pair listid and segmentid is matched against ListSegments.
            if (StringUtils.equalsIgnoreCase("ListSegmentMembers", tableName)) {
                addSubqueryFilter(keys, "listid", "segmentid", "ListId", "Id", "ListSegments");
            } else if (StringUtils.equalsIgnoreCase("ReportEepUrls", tableName)
                    || StringUtils.equalsIgnoreCase("ReportSubReports", tableName)
                    || StringUtils.equalsIgnoreCase("CampaignOpenEmailDetails", tableName)
                    || StringUtils.equalsIgnoreCase("CampaignFeedback", tableName)
                    || StringUtils.equalsIgnoreCase("ReportAdvice", tableName)
                    || StringUtils.equalsIgnoreCase("ReportClickDetails", tableName)
                    || StringUtils.equalsIgnoreCase("ReportUnsubscribes", tableName)
                    || StringUtils.equalsIgnoreCase("ReportSentTo", tableName)
                    || StringUtils.equalsIgnoreCase("ReportEmailActivity", tableName)
                    || StringUtils.equalsIgnoreCase("ReportAbuse", tableName)
                    || StringUtils.equalsIgnoreCase("ReportDomainPerformance", tableName)
                    || StringUtils.equalsIgnoreCase("ReportLocations", tableName)
                    || StringUtils.equalsIgnoreCase("CampaignContents", tableName)
                    || StringUtils.equalsIgnoreCase("CampaignVariateContents", tableName)
                    || StringUtils.equalsIgnoreCase("CampaignSendCheckList", tableName)) {
                // Example: ReportSentTo queried without a campaignid filter gets CampaignId
                // referencing Campaigns.Id; a campaignid filter with any operator suppresses it.
                if (!filters.hasFilter(lookupAlias("campaignid"))) {
                    keys.add(new ForeignKeyRef("CampaignId", "Campaigns", "Id"));
                }
            } else if (StringUtils.equalsIgnoreCase("ReportProductActivity", tableName)) {
                // Unlike the campaign tables above, this reference is added whether or not
                // campaignid is filtered, and its parent is Reports.
                keys.add(new ForeignKeyRef("CampaignId", "Reports", "Id"));
            } else if (StringUtils.equalsIgnoreCase("ListMembers", tableName) && needsMemberLookup()) {
                keys.add(new ForeignKeyRef("ListId", "Lists", "Id"));
            } else if (StringUtils.equalsIgnoreCase("ListSurveys", tableName)
                    || StringUtils.equalsIgnoreCase("ListsTagsSearch", tableName)
                    || StringUtils.equalsIgnoreCase("ListSegments", tableName)
                    || StringUtils.equalsIgnoreCase("ListActivity", tableName)
                    || StringUtils.equalsIgnoreCase("ListAbuse", tableName)
                    || StringUtils.equalsIgnoreCase("ListClients", tableName)
                    || StringUtils.equalsIgnoreCase("ListGrowthHistory", tableName)
                    || StringUtils.equalsIgnoreCase("ListInterestCategories", tableName)
                    || StringUtils.equalsIgnoreCase("ListMergeFields", tableName)
                    || StringUtils.equalsIgnoreCase("ListSignupForms", tableName)
                    || StringUtils.equalsIgnoreCase("ListsWebhooks", tableName)
                    || StringUtils.equalsIgnoreCase("AudienceSegments", tableName)
                    || StringUtils.equalsIgnoreCase("ListLocations", tableName)) {
                // Same rule as the campaign tables: any listid filter suppresses the Lists
                // reference.
                if (!filters.hasFilter(lookupAlias("listid"))) {
                    keys.add(new ForeignKeyRef("ListId", "Lists", "Id"));
                }
            } else if (StringUtils.equalsIgnoreCase("ListFacebookEcommerceReport", tableName)) {
                if (!filters.hasFilter(lookupAlias("reportingfacebookadid"))) {
                    keys.add(new ForeignKeyRef("ReportingFacebookAdId", "ReportingFacebookAds", "Id"));
                }
            } else if (StringUtils.equalsIgnoreCase("ListMemberEvents", tableName)
                    || StringUtils.equalsIgnoreCase("ListMemberTags", tableName)) {
                addSubqueryFilter(keys, "listid", "memberid", "ListId", "Id", "ListMembers");
            } else if (StringUtils.equalsIgnoreCase("ListMemberGoals", tableName)
                    || StringUtils.equalsIgnoreCase("ListMemberActivityFeeds", tableName)) {
                // Goals and activity feeds pair listid with emailid rather than memberid, still
                // against ListMembers.Id.
                addSubqueryFilter(keys, "listid", "emailid", "ListId", "Id", "ListMembers");
            } else if (StringUtils.equalsIgnoreCase("ListMemberActivity", tableName)
                    || StringUtils.equalsIgnoreCase("ListMemberNotes", tableName)) {
                // Without a contactid filter the subquery pairs listid with memberid against
                // ListMembers.Id. With one, it pairs listid with contactid against
                // ListMembers.ContactId, so the contactid filter narrows the parent rows.
                if (!filters.hasFilter(lookupAlias("contactid"))) {
                    addSubqueryFilter(keys, "listid", "memberid", "ListId", "Id", "ListMembers");
                } else {
                    addSubqueryFilter(keys, "listid", "contactid", "ListId", "ContactId", "ListMembers");
                }
            } else if (StringUtils.equalsIgnoreCase("AutomationEmails", tableName)
                    || StringUtils.equalsIgnoreCase("AutomationsRemovedSubscribers", tableName)) {
                if (!filters.hasFilter(lookupAlias("workflowid"))) {
                    keys.add(new ForeignKeyRef("WorkFlowId", "Automations", "Id"));
                }
            } else if (StringUtils.equalsIgnoreCase("EcommerceProductVariants", tableName)) {
                addSubqueryFilter(keys, "storeid", "productid", "StoreId", "Id", "ECommerceProducts");
            } else if (StringUtils.equalsIgnoreCase("EcommerceCartLines", tableName)) {
                addSubqueryFilter(keys, "storeid", "cartid", "StoreId", "Id", "ECommerceCarts");
            } else if (StringUtils.equalsIgnoreCase("EcommerceOrderLines", tableName)) {
                addSubqueryFilter(keys, "storeid", "orderid", "StoreId", "Id", "ECommerceOrders");
            } else if (StringUtils.equalsIgnoreCase("EcommerceOrders", tableName)
                    && !filters.hasFilter(lookupAlias("storeid"))
                    && filters.hasFilter(lookupAlias("id"))) {
                keys.add(new ForeignKeyRef("StoreId", "ECommerceStores", "Id"));
            } else if (StringUtils.equalsIgnoreCase("EcommerceCarts", tableName)
                    || StringUtils.equalsIgnoreCase("EcommerceCustomers", tableName)
                    || StringUtils.equalsIgnoreCase("EcommerceProducts", tableName)
                    || StringUtils.equalsIgnoreCase("EcommercePromoRules", tableName)) {
                if (!filters.hasFilter(lookupAlias("storeid"))) {
                    keys.add(new ForeignKeyRef("StoreId", "ECommerceStores", "Id"));
                }
            } else if (StringUtils.equalsIgnoreCase("ConversationMessages", tableName)) {
                if (!filters.hasFilter(lookupAlias("conversationid"))) {
                    keys.add(new ForeignKeyRef("ConversationId", "Conversations", "Id"));
                }
            } else if (StringUtils.equalsIgnoreCase("ListInterests", tableName)) {
                addSubqueryFilter(keys, "listid", "categoryid", "ListId", "Id", "ListInterestCategories");
            } else if (StringUtils.equalsIgnoreCase("ReportClickDetailsMembers", tableName)) {
                addSubqueryFilter(keys, "campaignid", "urlid", "CampaignId", "Id", "ReportClickDetails");
            } else if (StringUtils.equalsIgnoreCase("SurveyResponses", tableName)
                    || StringUtils.equalsIgnoreCase("ReportingSurveyQuestions", tableName)) {
                // These survey children get their reference unconditionally, even when SurveyId is
                // filtered.
                keys.add(new ForeignKeyRef("SurveyId", "Surveys", "Id"));
            } else if (StringUtils.equalsIgnoreCase("AutomationEmailQueues", tableName)) {
                addSubqueryFilter(keys, "workflowid", "emailid", "WorkflowId", "Id", "AutomationEmails");
            } else if (StringUtils.equalsIgnoreCase("EcommercePromoCodes", tableName)) {
                addSubqueryFilter(keys, "storeid", "promoruleid", "StoreId", "Id", "EcommercePromoRules");
            } else if (StringUtils.equalsIgnoreCase("EcommerceProductImages", tableName)) {
                addSubqueryFilter(keys, "storeid", "productid", "StoreId", "Id", "EcommerceProducts");
            } else if (StringUtils.equalsIgnoreCase("LandingPageContents", tableName)) {
                // Added without any filter check, as is the FileManagerFolderFiles reference
                // below.
                keys.add(new ForeignKeyRef("PageId", "LandingPages", "Id"));
            } else if (StringUtils.equalsIgnoreCase("FileManagerFolderFiles", tableName)) {
                keys.add(new ForeignKeyRef("FolderId", "FileManagerFolders", "Id"));
            } else if (StringUtils.equalsIgnoreCase("ReportingSurveyQuestionAnswers", tableName)) {
                addSubqueryFilter(keys, "surveyid", "questionid", "SurveyId", "Id", "ReportingSurveyQuestions");
            } else if (StringUtils.equalsIgnoreCase("SurveyResponsesResults", tableName)) {
                addSubqueryFilter(keys, "surveyid", "responseid", "SurveyId", "Id", "SurveyResponses");
            }
        }
        return keys;
    }

    // Adds a composite key reference, or a WHERE clause that limits both columns to the pairs found in the given table.
    private void addSubqueryFilter(ArrayList<ForeignKeyRef> keys, String leftColumn, String rightColumn, String parentLeftColumn, String parentRightColumn, String parentTableName) {
        // In transactional mode the filters are ignored and a composite reference is built from
        // the child columns, the parent table, the parent columns, and the child columns again.
        if (transactional) {
            keys.add(new ForeignKeyRef(new String[]{leftColumn, rightColumn}, parentTableName, new String[]{parentLeftColumn, parentRightColumn}, new String[]{leftColumn, rightColumn}));
        } else if (!filters.hasFilter(lookupAlias(leftColumn)) && !filters.hasFilter(lookupAlias(rightColumn))) {
            keys.add(new ForeignKeyRef("", "", "", "Where (" + leftColumn + ", " + rightColumn + ") IN (Select " + parentLeftColumn + ", " + parentRightColumn + " from " + parentTableName + ")"));
        } else if (filters.hasFilter(lookupAlias(leftColumn)) && !filters.hasFilter(lookupAlias(rightColumn))) {
            if (filters.getFilter(lookupAlias(leftColumn)).getOperator() == Operator.EQUAL) {
                keys.add(new ForeignKeyRef("", "", "", "Where (" + leftColumn + ", " + rightColumn + ") IN (Select  " + parentLeftColumn + ", " + parentRightColumn + " from " + parentTableName + " where  " + parentLeftColumn + " ='" + escapeLiteral(filters.getFilter(lookupAlias(leftColumn)).getValue()) + "')"));
            } else if (filters.getFilter(lookupAlias(leftColumn)).getOperator() == Operator.IN && filters.getFilter(lookupAlias(leftColumn)).getValues() != null) {
                keys.add(new ForeignKeyRef("", "", "", "Where (" + leftColumn + ", " + rightColumn + ") IN (Select  " + parentLeftColumn + ", " + parentRightColumn + " from " + parentTableName + " where  " + parentLeftColumn + " IN (" + joinQuoted(filters.getFilter(lookupAlias(leftColumn)).getValues()) + "))"));
            } else if (filters.getFilter(lookupAlias(leftColumn)).getOperator() == Operator.IN && StringUtils.startsWithIgnoreCase(filters.getFilter(lookupAlias(leftColumn)).getValue(), "SELECT", true)) {
                keys.add(new ForeignKeyRef("", "", "", "Where (" + leftColumn + ", " + rightColumn + ") IN (Select  " + parentLeftColumn + ", " + parentRightColumn + " from " + parentTableName + " where  " + parentLeftColumn + " IN (" + filters.getFilter(lookupAlias(leftColumn)).getValue() + "))"));
            }
        } else if (!filters.hasFilter(lookupAlias(leftColumn)) && filters.hasFilter(lookupAlias(rightColumn))) {
            if (filters.getFilter(lookupAlias(rightColumn)).getOperator() == Operator.EQUAL) {
                keys.add(new ForeignKeyRef("", "", "", "Where (" + leftColumn + ", " + rightColumn + ") IN (Select  " + parentLeftColumn + ", " + parentRightColumn + " from " + parentTableName + " where  " + parentRightColumn + " ='" + escapeLiteral(filters.getFilter(lookupAlias(rightColumn)).getValue()) + "')"));
            } else if (filters.getFilter(lookupAlias(rightColumn)).getOperator() == Operator.IN && filters.getFilter(lookupAlias(rightColumn)).getValues() != null) {
                keys.add(new ForeignKeyRef("", "", "", "Where (" + leftColumn + ", " + rightColumn + ") IN (Select  " + parentLeftColumn + ", " + parentRightColumn + " from " + parentTableName + " where  " + parentRightColumn + " IN (" + joinQuoted(filters.getFilter(lookupAlias(rightColumn)).getValues()) + "))"));
            } else if (filters.getFilter(lookupAlias(rightColumn)).getOperator() == Operator.IN && StringUtils.startsWithIgnoreCase(filters.getFilter(lookupAlias(rightColumn)).getValue(), "SELECT", true)) {
                keys.add(new ForeignKeyRef("", "", "", "Where (" + leftColumn + ", " + rightColumn + ") IN (Select  " + parentLeftColumn + ", " + parentRightColumn + " from " + parentTableName + " where  " + parentRightColumn + " IN (" + filters.getFilter(lookupAlias(rightColumn)).getValue() + "))"));
            }
        } else if (filters.hasFilter(lookupAlias(leftColumn)) && filters.hasFilter(lookupAlias(rightColumn))) {
            // Right EQUAL with left IN: the IN side may be a value list or SELECT-prefixed text,
            // while the EQUAL side is always an escaped literal.
            if (filters.getFilter(lookupAlias(rightColumn)).getOperator() == Operator.EQUAL && filters.getFilter(lookupAlias(leftColumn)).getOperator() == Operator.IN) {
                if (filters.getFilter(lookupAlias(leftColumn)).getOperator() == Operator.IN && filters.getFilter(lookupAlias(leftColumn)).getValues() != null) {
                    keys.add(new ForeignKeyRef("", "", "", "Where (" + leftColumn + ", " + rightColumn + ") IN (Select  " + parentLeftColumn + ", " + parentRightColumn + " from " + parentTableName + " where  " + parentLeftColumn + " IN (" + joinQuoted(filters.getFilter(lookupAlias(leftColumn)).getValues()) + ") and " + parentRightColumn + " = '" + escapeLiteral(filters.getFilter(lookupAlias(rightColumn)).getValue()) + "')"));
                } else if (filters.getFilter(lookupAlias(leftColumn)).getOperator() == Operator.IN && StringUtils.startsWithIgnoreCase(filters.getFilter(lookupAlias(leftColumn)).getValue(), "SELECT", true)) {
                    keys.add(new ForeignKeyRef("", "", "", "Where (" + leftColumn + ", " + rightColumn + ") IN (Select  " + parentLeftColumn + ", " + parentRightColumn + " from " + parentTableName + " where  " + parentLeftColumn + " IN (" + filters.getFilter(lookupAlias(leftColumn)).getValue() + ") and " + parentRightColumn + " = '" + escapeLiteral(filters.getFilter(lookupAlias(rightColumn)).getValue()) + "')"));
                }
            } else if (filters.getFilter(lookupAlias(leftColumn)).getOperator() == Operator.EQUAL && filters.getFilter(lookupAlias(rightColumn)).getOperator() == Operator.IN) {
                if (filters.getFilter(lookupAlias(rightColumn)).getOperator() == Operator.IN && filters.getFilter(lookupAlias(rightColumn)).getValues() != null) {
                    keys.add(new ForeignKeyRef("", "", "", "Where (" + leftColumn + ", " + rightColumn + ") IN (Select  " + parentLeftColumn + ", " + parentRightColumn + " from " + parentTableName + " where  " + parentRightColumn + " IN (" + joinQuoted(filters.getFilter(lookupAlias(rightColumn)).getValues()) + ") and " + parentLeftColumn + " = '" + escapeLiteral(filters.getFilter(lookupAlias(leftColumn)).getValue()) + "')"));
                } else if (filters.getFilter(lookupAlias(rightColumn)).getOperator() == Operator.IN && StringUtils.startsWithIgnoreCase(filters.getFilter(lookupAlias(rightColumn)).getValue(), "SELECT", true)) {
                    keys.add(new ForeignKeyRef("", "", "", "Where (" + leftColumn + ", " + rightColumn + ") IN (Select  " + parentLeftColumn + ", " + parentRightColumn + " from " + parentTableName + " where  " + parentRightColumn + " IN (" + filters.getFilter(lookupAlias(rightColumn)).getValue() + ") and " + parentLeftColumn + " = '" + escapeLiteral(filters.getFilter(lookupAlias(leftColumn)).getValue()) + "')"));
                }
            } else if (filters.getFilter(lookupAlias(leftColumn)).getOperator() == Operator.IN && filters.getFilter(lookupAlias(rightColumn)).getOperator() == Operator.IN) {
                if (filters.getFilter(lookupAlias(rightColumn)).getValues() != null && filters.getFilter(lookupAlias(leftColumn)).getValues() != null) {
                    keys.add(new ForeignKeyRef("", "", "", "Where (" + leftColumn + ", " + rightColumn + ") IN (Select  " + parentLeftColumn + ", " + parentRightColumn + " from " + parentTableName + " where  " + parentRightColumn + " IN (" + joinQuoted(filters.getFilter(lookupAlias(rightColumn)).getValues()) + ") and " + parentLeftColumn + " IN (" + joinQuoted(filters.getFilter(lookupAlias(leftColumn)).getValues()) + "))"));
                } else if (filters.getFilter(lookupAlias(leftColumn)).getValues() != null && StringUtils.startsWithIgnoreCase(filters.getFilter(lookupAlias(rightColumn)).getValue(), "SELECT", true)) {
                    keys.add(new ForeignKeyRef("", "", "", "Where (" + leftColumn + ", " + rightColumn + ") IN (Select  " + parentLeftColumn + ", " + parentRightColumn + " from " + parentTableName + " where  " + parentRightColumn + " IN (" + filters.getFilter(lookupAlias(rightColumn)).getValue() + ") and " + parentLeftColumn + " IN (" + joinQuoted(filters.getFilter(lookupAlias(leftColumn)).getValues()) + "))"));
                } else if (filters.getFilter(lookupAlias(rightColumn)).getValues() != null && StringUtils.startsWithIgnoreCase(filters.getFilter(lookupAlias(leftColumn)).getValue(), "SELECT", true)) {
                    keys.add(new ForeignKeyRef("", "", "", "Where (" + leftColumn + ", " + rightColumn + ") IN (Select  " + parentLeftColumn + ", " + parentRightColumn + " from " + parentTableName + " where  " + parentRightColumn + " IN (" + joinQuoted(filters.getFilter(lookupAlias(rightColumn)).getValues()) + ") and " + parentLeftColumn + " IN (" + filters.getFilter(lookupAlias(leftColumn)).getValue() + "))"));
                } else if (StringUtils.startsWithIgnoreCase(filters.getFilter(lookupAlias(rightColumn)).getValue(), "SELECT", true) && StringUtils.startsWithIgnoreCase(filters.getFilter(lookupAlias(leftColumn)).getValue(), "SELECT", true)) {
                    keys.add(new ForeignKeyRef("", "", "", "Where (" + leftColumn + ", " + rightColumn + ") IN (Select  " + parentLeftColumn + ", " + parentRightColumn + " from " + parentTableName + " where  " + parentRightColumn + " IN (" + filters.getFilter(lookupAlias(rightColumn)).getValue() + ") and " + parentLeftColumn + " IN (" + filters.getFilter(lookupAlias(leftColumn)).getValue() + "))"));
                }
            }
        }
    }

    // Doubles single quotes so that a filter value cannot close the quoted literal early.
    private String escapeLiteral(String value) {
        // Example: O'Brien becomes O''Brien. A null passes through as null, which string
        // concatenation then writes as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Quotes and escapes each value and separates them with commas. Example: a and b'c give
     * 'a','b''c'.
     */
    private String joinQuoted( List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String v : list) {
            sb.append("'").append(escapeLiteral(v)).append("',");
        }
        // Drops the trailing comma. An empty list leaves length 0, and setLength(-1) would throw;
        // addCondition stores null instead of an empty list, and every caller here passes only a
        // non-null getValues result.
        sb.setLength(sb.length()-1);
        return sb.toString();
    }

    @Override
    protected boolean shouldCollect(ComparisonExpr condition, TableRef parentTable) {
        // For ListMembers, a LIKE on the fullname or emailaddress column is accepted before the
        // general operator check, so these filters reach needsMemberLookup even if isSupported
        // would reject LIKE.
        if (StringUtils.equalsIgnoreCase(parentTable.getName(), "ListMembers")) {
            if (condition.getOperator() == Operator.LIKE && condition.getLeft() instanceof ColumnRef
                    && StringUtils.containsAny(new String[]{"fullname", "emailaddress"}, ((ColumnRef) condition.getLeft()).getName(), true)) {
                return true;
            }
        }
        return isSupported(condition.getOperator());
    }

    private boolean needsMemberLookup() {
        // Checks the filters in order and returns at the first that decides. A LIKE on fullname
        // decides alone: a plain prefix such as Ann% returns false, while %Ann, or Ann Lee% with
        // its space, returns true.
        String key = lookupAlias("fullname");
        if (filters.hasFilter(key) && filters.getFilter(key).getOperator() == Operator.LIKE) {
            return !isPrefixLike("fullname", true);
        }
        key = lookupAlias("emailaddress");
        // An EQUAL or IN on emailaddress returns false; other emailaddress operators fall through
        // to the listid check.
        if (filters.hasFilter(key)) {
            Operator op = filters.getFilter(key).getOperator();
            if (op == Operator.EQUAL || op == Operator.IN) {
                return false;
            }
        }
        key = lookupAlias("listid");
        // A listid filter decides the rest: EQUAL or IN returns false and any other operator
        // returns true. With no deciding filter at all, the reference is needed.
        if (filters.hasFilter(key)) {
            Operator op = filters.getFilter(key).getOperator();
            return op != Operator.IN && op != Operator.EQUAL;
        }
        return true;
    }

    // True for a value of the form "abc%" with no other wildcards in the prefix.
    private boolean isPrefixLike(String fullname, boolean noSpaces) {
        // The first parameter is the column to look up, and the caller has already confirmed that
        // a filter exists for it, since getFilter is used unchecked. Example: Ann% passes all
        // three tests; A_n% fails because its prefix holds an underscore.
        String value = filters.getFilter(lookupAlias(StringUtils.normalize(fullname))).getValue();
        String[] exclude = noSpaces
                ? new String[]{"%", "_", " "}
                : new String[]{"%", "_"};
        return !StringUtils.startsWith(value, "%", false)
                && StringUtils.endsWith(value, "%", false)
                && !StringUtils.containsAnyOf(value.substring(0, value.length() - 1),
                exclude, false, true);
    }

    @Override
    public boolean collect(AbstractRecord expression, TableRef parentTable) {
        // Every branch handled here returns false; only expressions of other types pass on the
        // base collect result.
        if (expression instanceof AndOrExpr) {
            AndOrExpr ao = (AndOrExpr) expression;
            // Under strict, an OR node is skipped along with both its sides; the results of the
            // recursive calls are discarded.
            if (!this.strict || ao.getOperator() == LogicalOperator.And) {
                this.collect(ao.getLeft(), parentTable);
                this.collect(ao.getRight(), parentTable);
            }
        } else if (expression instanceof NotExpr) {
            // Nothing beneath a NOT is recorded.
            return false;
        } else if (expression instanceof BinaryCondition) {
            BinaryCondition cond = (BinaryCondition) expression;
            Operator operator = cond.getOperator();
            // This branch must stay before the ComparisonExpr branch, because a BinaryCondition is
            // passed to shouldCollect as a ComparisonExpr and that branch would otherwise catch
            // it. A column list on the left records one filter per column item, all sharing the
            // same right side.
            if (this.shouldCollect(cond, parentTable)) {
                if (cond.getLeft() instanceof ColumnRef) {
                    ColumnRef columnRef = (ColumnRef) cond.getLeft();
                    AbstractRecord value = cond.getRight();
                    this.addCondition((ComparisonExpr) expression, operator, columnRef, value, parentTable);
                } else if (cond.getLeft() instanceof ListValue) {
                    for (AbstractRecord ref : ((ListValue) cond.getLeft()).getItems()) {
                        if (ref instanceof ColumnRef) {
                            this.addCondition((ComparisonExpr) expression, operator, (ColumnRef) ref, cond.getRight(), parentTable);
                        }
                    }
                }
            }
        } else if (expression instanceof ComparisonExpr) {
            ComparisonExpr cond = (ComparisonExpr) expression;
            Operator operator = cond.getOperator();
            if (!shouldCollect(cond, parentTable)) {
                return false;
            }
            if (cond.getLeft() instanceof ColumnRef) {
                ColumnRef columnRef = (ColumnRef) cond.getLeft();
                AbstractRecord value = cond.getRight();
                this.addCondition((ComparisonExpr) expression, operator, columnRef, value, parentTable);
            } else if (cond.getRight() instanceof ColumnRef) {
                ColumnRef columnRef = (ColumnRef) cond.getRight();
                AbstractRecord sValue = cond.getLeft();
                this.addCondition((ComparisonExpr) expression, operator, columnRef, sValue, parentTable);
            }
        } else {
            return super.collect(expression, parentTable);
        }
        return false;
    }

    private void addCondition(ComparisonExpr expression, Operator operator, ColumnRef columnRef, AbstractRecord value, TableRef parentTable) {
        // Comparisons without a column, or with a null value, leave no filter.
        if (columnRef == null
                || value == null
                || value.getValue() == null)
            return;
        TableRef tableRef = columnRef.getTable();
        FilterParams params = new FilterParams();
        params.setColumn(columnRef.getName());

        if (operator == Operator.IN) {
            // Only ParamValue items are kept, as strings, without duplicates and in first-seen
            // order. Example: items a, b, a store [a, b]. An empty result stores null values,
            // which addSubqueryFilter treats as having no value list.
            if (expression.getRight() instanceof ListValue) {
                AbstractRecord[] values = ((ListValue) expression.getRight()).getItems();
                ArrayList<String> filterValues = new ArrayList<String>();
                for (AbstractRecord v : values) {
                    if (v instanceof ParamValue) {
                        String filterValue = ((ParamValue) v).getValue().asString((String) null);
                        if (!filterValues.contains(filterValue))
                            filterValues.add(filterValue);
                    }
                }
                params.setValues(filterValues.isEmpty() ? null : filterValues);
            } else if (value instanceof NumberValue) {
                params.setValue(((NumberValue) value).getNumber().toString());
            }
        } else {
            params.setValue(value.getValue().asString((String) null));
        }

        params.setTable(tableRef);
        params.setOperator(operator);
        // With a table reference, the key is qualified using the reference's alias, its name and
        // the parent table's alias, combined through concatOrDefault, and qualifyAlias records it
        // for lookupAlias. Without one, the key is the lowercased column name.
        if (tableRef != null) {
            String name = StringUtils.concatOrDefault(
                    StringUtils.concatOrDefault(tableRef.getAlias(), tableRef.getName()),
                    parentTable.getAlias());
            this.filters.putFilter(qualifyAlias(name, params.getColumn()), params);
        } else {
            this.filters.putFilter(params.getColumn().toLowerCase(), params);
        }
    }

    @Override
    protected String qualifyAlias(String table, String column) {
        if (!StringUtils.isEmpty(table)) {
            column = StringUtils.normalize(StringUtils.concatOrDefault(column, ""));
            String col = StringUtils.normalize(table) + "." + column;
            // Mapping the bare column to the qualified key lets getForeignKeys, which knows only
            // bare column names, reach a filter stored under table.column.
            aliases.put(column, col);
            return col;
        }
        // An empty table name is left to the base class and records no alias.
        return super.qualifyAlias(table, column);
    }

    private String lookupAlias(String column) {
        // Returns the qualified key recorded for the normalized column, or the normalized column
        // itself when none was recorded.
        column = StringUtils.normalize(column);
        return StringUtils.concatOrDefault(aliases.get(column), column);
    }

    @Override
    public Result execute(Request req, ResizableList lstAttachments, int timeout) throws Exception {
        Statement stmt = req.getStatement();
        // The flag is set before delegating, so it already holds this target's mode if the base
        // execution consults getForeignKeys; without a target it keeps the previous value.
        if (stmt.getQuery().getTarget() != null) {
            transactional = stmt.getQuery().getTarget().isTransactional();
        }
        return super.execute(req, lstAttachments, timeout);
    }
}
