/*
 * Holds the connector's static setup. At class load it builds a shared PropertyMap of provider
 * settings and registers upper-case operation names against the classes that handle them.
 * createConnection assembles the execution context chain for a session, and ParallelPagingCheck
 * chooses a paging mode per request from table metadata.
 */
package PridaNex;

import java.util.Hashtable;

public class ConnectorFactory
{

  /**
   * Maps operation names to handler classes; filled once in the static block and looked up by
   * exact string, so the key casing matters.
   */
  public static final Hashtable<String, Class> operationClasses = new Hashtable<>();
  public static final Hashtable<String, Class> unusedClasses = null;
  /**
   * Provider settings built once at class load; every entry is set in the static block below.
   */
  public static final PropertyMap config;

  static 
    {
    config = new PropertyMap();
    // The normalization options arrive as one comma-separated string and are parsed into their
    // option form before being stored.
    config.set(ProviderProperty.NormalizationOptions, (Object) OptionParser.parse("ReplaceOrLogicalOperatorWithInClause, TransformMaxFunction, TransformMinFunction"));
    config.set(ProviderProperty.PreferredDateFormats, (Object) new String[] {
      "yyyy-MM-dd'T'HH:mm:sszzz", "UNIX"
    });
    config.set(ProviderProperty.AllowListExtraColumns, Boolean.valueOf(true));
    config.set(ProviderProperty.XAuthProperties, (Object) "APIKey");
    config.set(ProviderProperty.UseOAuth, (Object) "*");
    // An instance, not a class, is stored here, so paging is decided per request by
    // ParallelPagingCheck.
    config.set(ProviderProperty.PagingMode, new ParallelPagingCheck());
    config.set(ProviderProperty.SQLCapabilityCriteria, (Object) SqlCapabilities.DEFAULT_CRITERIA);
    config.set(ProviderProperty.KeyProperties, (Object) new String[] {
      "Datacenter"
    });
    config.set(ProviderProperty.PseudoColumns, (Object) new String[] {
      "datefrom", "dateto", "ListMembers.UnsubscribedSince", "ListMembers.InterestCategoryId", "ListMembers.InterestMatch", "ListMembers.InterestIds", "ListMembers.SinceLastCampaign", "Templates.Html"
    });
    // These three settings store Class objects rather than instances.
    config.set(ProviderProperty.QueryEvaluation, EndpointQueryRewriter.class);
    config.set(ProviderProperty.DeleteQueryKeyColumnProvider, DeleteKeyColumnProvider.class);
    config.set(ProviderProperty.UpdateQueryKeyColumnProvider, UpdateKeyColumnProvider.class);
    config.set(ProviderProperty.EnforceStoredProcedureOutputSchema, Boolean.valueOf(true));
    config.set(ProviderProperty.AllowMultipleSchemas, Boolean.valueOf(true));
    config.set(ProviderProperty.ArrayValueFormat, (Object) "JSON");
    config.set(ProviderProperty.AssumeColumnsAreStandard, Boolean.valueOf(true));

    operationClasses.put("RSSBUS.MAILCHIMPADOOPS.OAUTH", OAuthAuthorizer.class);
    operationClasses.put("RSSBUS.MAILCHIMPADOOPS.TESTCONNECTION", ConnectionValidator.class);
    operationClasses.put("RSSBUS.MAILCHIMPADOOPS.GETOAUTHAUTHORIZATIONURL", OAuthAuthorizeRequest.class);

    operationClasses.put("RSSBUS.MAILCHIMPADOOPS.EXECUTEOPERATION", MailchimpSelectHandler.class);
    operationClasses.put("RSSBUS.MAILCHIMPADOOPS.LISTTABLES", ListMembersTable.class);
    operationClasses.put("RSSBUS.MAILCHIMPADOOPS.LISTVIEWS", ListViewsOperation.class);
    operationClasses.put("RSSBUS.MAILCHIMPADOOPS.LISTTABLECOLUMNS", ColumnSchemaProvider.class);
    operationClasses.put("RSSBUS.MAILCHIMPADOOPS.LISTPROCEDURES", ListProceduresOperation.class);
    operationClasses.put("RSSBUS.MAILCHIMPADOOPS.LISTPROCEDUREPARAMETERS", ListProcedureParametersOperation.class);
    operationClasses.put("RSSBUS.MAILCHIMPADOOPS.EXECUTESTOREDPROCEDURE", MailchimpRequestHandler.class);
    // These two entries use the MAILCHIMPOPS prefix instead of MAILCHIMPADOOPS, so lookups for
    // them must use that exact prefix.
    operationClasses.put("RSSBUS.MAILCHIMPOPS.EXECUTESMSCAMPAIGNS", SmsCampaignsOperation.class);
    operationClasses.put("RSSBUS.MAILCHIMPOPS.EXECUTECARTSANDTRANSACTIONALSPS", MessageSendOperation.class);
    
    }

  /**
   * Both branches wrap a RequestExecutor in a ProviderContext. CONCURRENT adds a ParallelContext,
   * a ContextWrapper and a ForeignKeyQueryBuilder on top, while any other mode returns only a
   * ContextWrapper.
   */
  public static Context2 createConnection(Session session, ExecutionMode connectionType)
  {
    if(connectionType == ExecutionMode.CONCURRENT)
    {
      RequestExecutor executor = new RequestExecutor(session, null);
      ProviderContext providerContext = new ProviderContext(session, executor);
      ParallelOptions options = ParallelOptions.Factory.create();
      // Ordered results are requested, so parallel workers still yield rows in sequence.
      options.setOrdered(true);
      options.setBatchSize(-2);
      // The cast requires the session to be a ConnectionSettings. MaxThreads defaults to 1, which
      // leaves parallel execution off; for example, MaxThreads=4 sets four threads and turns
      // parallel on.
      int i = ((ConnectionSettings)session).getInt("MaxThreads", 1);
      options.setThreadCount(i);
      if(i > 1)
        options.setParallel(true);
      ParallelContext parallelContext = new ParallelContext(session, providerContext, options);
      ContextWrapper wrapper = new ContextWrapper(session, parallelContext);
      return new ForeignKeyQueryBuilder(session, wrapper);
    } else
    {
      RequestExecutor executor = new RequestExecutor(session, null);
      ProviderContext providerContext = new ProviderContext(session, executor);
      return new ContextWrapper(session, providerContext);
    }
  }

  /**
   * Picks the paging mode for a request from the target table's metadata.
   */
  static class ParallelPagingCheck extends PagingStrategy
  {
    @Override
    public int getPagingMode(Session session, Request request)
    {
      SqlStatement operation = request.getQuery().getStatement();
      // Only SELECT statements consult the table definition; every other statement type falls back
      // to the base strategy.
      if(operation.getType() == StatementType.SELECT)
        try
        {
          // The other:supportsparallelpagination attribute of the table definition is read, with
          // true given as the fallback value. It selects PARALLEL_PAGING or DEFAULT_PAGING.
          boolean flag = StringUtils.toBoolean(ApiRegistry.getTableDefinition(session, session.getLocation(), session.getProfile(), operation.getTable().getName(), true, true).getAttribute("other:supportsparallelpagination"), true);
          return flag ? PARALLEL_PAGING : DEFAULT_PAGING;
        }
        catch(ConnectorException e)
        {
          return DEFAULT_PAGING;
        }
      return super.getPagingMode(session, request);
    }

    ParallelPagingCheck()
    {
    }
  }
}
