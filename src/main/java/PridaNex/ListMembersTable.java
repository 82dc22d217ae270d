package PridaNex;

public class ListMembersTable extends aqc implements mse, xse
{
    private String catalogName;

    private String schemaName;


    @Override
    public void addTables(ose data) throws pse {

        this.b(data);

        if (!pvb.b(data))
        {
            return;
        }

        this.catalogName = this.T.a();
        this.schemaName = this.T.b();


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

        aqc.setListDefaults(this.V);

        try
        {
            data.a(
                new bff(),
                this.V,
                this);

        } catch (hnb ex) {

            if (shf.g(kgb.k(ex), "Connection Property: DataCenter is required", true)) {

                ex.b(false);

            } else {

                String errorMessage = shf.H(kgb.k(ex)) ?  shf.a(ex) : kgb.k(ex);

                throw kgb.c(ex,
                        new mnb(
                                nnb.HTTP,
                                262146,
                                errorMessage));

            }

            throw ex;
        }
    }


    @Override
    public String getNameOverride() {
        return null;
    }

    @Override
    public void populateMetadata(tse context) throws pse
    {

        String id = context.a("id");
        //Add members child table for this list

        this.S.e().d("*");

        this.S.b("TableName", "ListMembers_" + context.a("name").replace(" ", ""));
        this.S.b("ListID", id);
        this.S.b("BaseSchemaName", this.schemaName);
        this.S.b("BaseCatalogName", this.catalogName);
        this.S.b("TableType", "TABLE");
        this.S.b(aqc.selectSupport, "lists/" + id + "/members;lists/" + id + "/members/{id};lists/" + id + "/members/{contactid};lists/" + id + "/members/{emailaddress}");

        this.S.b("other:ischildtable", "true");
        this.S.b(aqc.insertSupport, "lists/"  + id + "/members");
        this.S.b(aqc.hasContactIdFilter, "true");
        this.S.b(aqc.supportsContactIdAndEmailFilter, "true");
        this.S.b(aqc.searchUrl, "search-members");
        this.S.b(aqc.searchUrlXPath, "exact_matches/members;full_search/members");

        this.S.b("IsStandardTable", "false");

        this.S.b("IsInsertable", "true");
        this.S.b("IsUpdateable", "true");
        this.S.b("IsDeletable", "true");
        this.S.f();

        //Add merge fields table for this list

        this.S.b("TableName", "ListMergeFields_" + context.a("name").replace(" ", ""));
        this.S.b("ListID", id);
        this.S.b("BaseSchemaName", this.schemaName);
        this.S.b("BaseCatalogName", this.catalogName);
        this.S.b("TableType", "TABLE");
        this.S.b(aqc.selectSupport, "lists/" + id + "/merge-fields");

        this.S.b("other:ischildtable", "true");
        this.S.b("IsInsertable", "true");
        this.S.b("IsUpdateable", "true");
        this.S.b("IsDeletable", "true");

        this.S.b("IsStandardTable", "false");

        this.S.f();

    }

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
            throws pse {

        this.S.b("BaseCatalogName", this.catalogName);
        this.S.b("BaseSchemaName", this.schemaName);
        this.S.b("TableName", tableName);
        this.S.b("TableType", "TABLE");
        this.S.b("Description", description);
        this.S.b("resource", endPoint);
        this.S.b("xpath", xpaths);
        this.S.b(aqc.selectSupport, getSupport);
        this.S.b(aqc.insertSupport, postSupport);
        this.S.b("other:ischildtable", "true");
        this.S.b(aqc.hasContactIdFilter, "true");
        this.S.b(aqc.searchUrl, searchUrl);
        this.S.b(aqc.searchUrlXPath, searchUrlXPath);
        this.S.b(aqc.supportsContactIdAndEmailFilter, shf.a(supportsContactAndEmailFilter));
        this.S.b("IsInsertable", "true");
        this.S.b("IsUpdateable", "true");
        this.S.b("IsDeletable", "true");
        this.S.b(aqc.requiredColumns, requiredColumns);
        this.S.b("IsStandardTable", "true");

        this.S.f();
    }
}
