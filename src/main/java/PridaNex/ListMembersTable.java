/*
 * Produces table-metadata rows for a mailing-list service. execute writes one fixed ListMembers
 * row, then sends a select request over lists with this object as the response handler.
 * handleResponse then adds two rows for each returned list. Every row is filled column by column
 * on currentRequest, stamped with the session's catalog and schema, and closed with commitRow.
 */
package PridaNex;

public class ListMembersTable extends MailChimpDataSource implements RequestHandler, ResponseHandler
{
    private String catalogName;

    private String schemaName;


    @Override
    public void execute(RequestContext request) throws DriverException {

        this.initialize(request);

        // Without credentials, no rows are written and no request is sent.
        if (!MailChimpDataSource.hasCredentials(request))
        {
            return;
        }

        // These must be read before any row is built, because addTableDefinition and
        // handleResponse copy them into every row.
        this.catalogName = this.session.getCatalog();
        this.schemaName = this.session.getSchema();


        // The fixed row uses placeholder endpoints, enables the contact and email filter, and
        // names listid as its required column.
        this.addTableDefinition("ListMembers", "lists/{list_id}/members",
                        "Individuals who are currently or have been previously subscribed to this list, " +
                        "including members who have bounced or unsubscribed.",
                        "members",
                        "lists/{listid}/members;lists/{listid}/members/{id};lists/{listid}/members/{contactid};lists/{listid}/members/{emailaddress}",
                        "lists/{listid}/members",
                        true,
                        "search-members",
                        "exact_matches/members;full_search/members",
                        "listid"
                        );

        // List defaults are applied to settings before the settings go into the request.
        MailChimpDataSource.setListDefaults(this.settings);

        try
        {
            // Each list in the reply reaches handleResponse, which appends its rows.
            request.send(
                new SelectRequest(),
                this.settings,
                this);

        } catch (ConnectorException ex) {

            // An error about the missing data-center property is marked not recoverable and
            // rethrown unchanged by the final throw.
            if (StringUtils.contains(StringUtils.getMessage(ex), "Connection Property: DataCenter is required", true)) {

                ex.setRecoverable(false);

            } else {

                // Falls back to the exception's string form when its message is empty.
                String errorMessage = StringUtils.isEmpty(StringUtils.getMessage(ex)) ?  String.valueOf(ex) : StringUtils.getMessage(ex);

                // Any other failure is thrown as a wrapper carrying an HTTP-category error with
                // code 262146, so the final throw is reached only in the data-center case.
                throw ExceptionUtils.wrapWith(ex,
                        new ErrorMessage(
                                ErrorCategory.HTTP,
                                262146,
                                errorMessage));

            }

            throw ex;
        }
    }


    @Override
    public String getName() {
        return null;
    }

    @Override
    public void handleResponse(HttpResponse response) throws DriverException
    {

        // The list id from the reply is built directly into each endpoint below.
        String id = response.get("id");
        //Add members child table for this list

        this.currentRequest.getResultRow().removeColumns("*");

        // The row is first cleared of earlier columns. The table name drops spaces from the list
        // name, e.g. a list called Weekly News gives ListMembers_WeeklyNews.
        this.currentRequest.setColumn("TableName", "ListMembers_" + response.get("name").replace(" ", ""));
        this.currentRequest.setColumn("ListID", id);
        this.currentRequest.setColumn("BaseSchemaName", this.schemaName);
        this.currentRequest.setColumn("BaseCatalogName", this.catalogName);
        this.currentRequest.setColumn("TableType", "TABLE");
        // For id abc this gives
        // lists/abc/members;lists/abc/members/{id};lists/abc/members/{contactid};lists/abc/members/{emailaddress}.
        this.currentRequest.setColumn(MailChimpDataSource.selectSupport, "lists/" + id + "/members;lists/" + id + "/members/{id};lists/" + id + "/members/{contactid};lists/" + id + "/members/{emailaddress}");

        this.currentRequest.setColumn("other:ischildtable", "true");
        this.currentRequest.setColumn(MailChimpDataSource.insertSupport, "lists/"  + id + "/members");
        this.currentRequest.setColumn(MailChimpDataSource.hasContactIdFilter, "true");
        this.currentRequest.setColumn(MailChimpDataSource.supportsContactIdAndEmailFilter, "true");
        this.currentRequest.setColumn(MailChimpDataSource.searchUrl, "search-members");
        this.currentRequest.setColumn(MailChimpDataSource.searchUrlXPath, "exact_matches/members;full_search/members");

        // Per-list rows are marked non-standard, unlike the fixed row from addTableDefinition.
        this.currentRequest.setColumn("IsStandardTable", "false");

        this.currentRequest.setColumn("IsInsertable", "true");
        this.currentRequest.setColumn("IsUpdateable", "true");
        this.currentRequest.setColumn("IsDeletable", "true");
        this.currentRequest.commitRow();

        //Add merge fields table for this list

        this.currentRequest.setColumn("TableName", "ListMergeFields_" + response.get("name").replace(" ", ""));
        // This second row describes the list's merge-fields table, with select support only. No
        // search or filter columns are set on it.
        this.currentRequest.setColumn("ListID", id);
        this.currentRequest.setColumn("BaseSchemaName", this.schemaName);
        this.currentRequest.setColumn("BaseCatalogName", this.catalogName);
        this.currentRequest.setColumn("TableType", "TABLE");
        this.currentRequest.setColumn(MailChimpDataSource.selectSupport, "lists/" + id + "/merge-fields");

        this.currentRequest.setColumn("other:ischildtable", "true");
        this.currentRequest.setColumn("IsInsertable", "true");
        this.currentRequest.setColumn("IsUpdateable", "true");
        this.currentRequest.setColumn("IsDeletable", "true");

        this.currentRequest.setColumn("IsStandardTable", "false");

        this.currentRequest.commitRow();

    }

    /**
     * Writes one standard table row from the arguments. The child-table, contact-id filter,
     * insert, update and delete flags are always set true.
     */
    public void addTableDefinition(
            String tableName,
            String endPoint,
            String description,
            String xpaths,
            String getSupport,
            String postSupport,
            boolean supportsContactAndEmailFilter,
            String searchUrl,
            String searchUrlXPath,
            String requiredColumns)
            throws DriverException {

        this.currentRequest.setColumn("BaseCatalogName", this.catalogName);
        this.currentRequest.setColumn("BaseSchemaName", this.schemaName);
        this.currentRequest.setColumn("TableName", tableName);
        this.currentRequest.setColumn("TableType", "TABLE");
        this.currentRequest.setColumn("Description", description);
        this.currentRequest.setColumn("resource", endPoint);
        this.currentRequest.setColumn("xpath", xpaths);
        this.currentRequest.setColumn(MailChimpDataSource.selectSupport, getSupport);
        this.currentRequest.setColumn(MailChimpDataSource.insertSupport, postSupport);
        this.currentRequest.setColumn("other:ischildtable", "true");
        this.currentRequest.setColumn(MailChimpDataSource.hasContactIdFilter, "true");
        this.currentRequest.setColumn(MailChimpDataSource.searchUrl, searchUrl);
        this.currentRequest.setColumn(MailChimpDataSource.searchUrlXPath, searchUrlXPath);
        // The boolean argument is stored as text, like the other flag columns.
        this.currentRequest.setColumn(MailChimpDataSource.supportsContactIdAndEmailFilter, StringUtils.booleanToString(supportsContactAndEmailFilter));
        this.currentRequest.setColumn("IsInsertable", "true");
        this.currentRequest.setColumn("IsUpdateable", "true");
        this.currentRequest.setColumn("IsDeletable", "true");
        this.currentRequest.setColumn(MailChimpDataSource.requiredColumns, requiredColumns);
        this.currentRequest.setColumn("IsStandardTable", "true");

        this.currentRequest.commitRow();
    }
}
