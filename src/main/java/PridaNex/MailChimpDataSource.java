package PridaNex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base data source for requests to the MailChimp API.
 */
public class MailChimpDataSource extends RestDataSource {

  // ----------------------------------------
  // Constants
  // ----------------------------------------

  static public String mcNamespace = new StringBuilder()
    .append("<ns prefix='mc' name='http://www.rssbus.com/ns?MailChimpOps/v1/' />")
    .toString();

  static public String oauthTokenInput = new StringBuilder()
    .append("<input name=oauthaccesstoken            desc='The OAuth Access Token.' />")
    .toString();

  static public String multiItemResponseInput = new StringBuilder()
    .append("<input name=multiitemresponse            desc='Whether or not multiple items are returned (i.e. an array).' />")
    .toString();

  static public String connectionInputs = new StringBuilder()
    .append(oauthTokenInput)
    .append(multiItemResponseInput)
    .append("<input name='timeout'           desc='The timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />")
    .append("<input name='firewall_server'   desc='The IP address or host name of the firewall.' source='firewall_host' />")
    .append("<input name='firewall_port'     desc='The port number of the firewall.' source='firewall_port' />")
    .append("<input name='firewall_user'     desc='The user Id used to authenticate with the firewall.' source='firewall_user' />")
    .append("<input name='firewall_password' desc='The password used to authenticate with the firewall.' source='firewall_password' />")
    .append("<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>")
    .append("<input name='proxy_server'      desc='The IP address or host name of the proxy server used for the request.' source='proxy_server' />")
    .append("<input name='proxy_auto'        desc='Whether or not the proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />")
    .append("<input name='proxy_port'        desc='The port number of the proxy server.' source='proxy_port' />")
    .append("<input name='proxy_user'        desc='The user Id used to authenticate with the proxy server.' source='proxy_user' />")
    .append("<input name='proxy_password'    desc='The password used to authenticate with the proxy server.' source='proxy_password' />")
    .append("<input name='proxy_authscheme'  desc='The authentication scheme of the proxy server.'  values='BASIC,DIGEST,NONE,NTLM,NEGOTIATE' def='BASIC' />")
    .append("<input name='proxy_authtoken'   desc='The proxy authentication token.' />")
    .append("<input name='proxy_ssltype'     desc='The SSL type of the proxy server.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>")
    .append("<input name='logfile'           desc='The file where exchanged/transferred data is logged.'/>")
    .append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thumbprint, or the SHA-1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>")
    .toString();


  static public String apiVersion = "3.0";
  static public String apiBaseUrl = "https://{dc}.api.mailchimp.com/" + apiVersion;
  static public String adminBaseUrl = "https://{dc}.admin.mailchimp.com/";
  static public String mandrillBaseUrl = "https://mandrillapp.com/api/1.0";

  static public String selectSupport = "other:select";

  static public String insertSupport = "other:insert";

  static public String inputRequiredSupport = "other:inputrequired";

  static public String supportsTrueOnly = "other:supportstrueonly";

  static public String usesCursorPagination = "other:usescursorpagination";

  static public String hasIdUrl = "other:hasIdURL";

  static public String extractContentsFromFileLocation = "other:extractcontentsfromfilelocation";

  static public String recipientType = "other:recipienttype";

  static public String apiVersionKey = "other:apiversion";

  static public String hasContactIdFilter = "other:hascontactIdAsFilter";

  static public String supportsContactIdAndEmailFilter = "other:supportscontactidandemailaddressaskeyfilter";

  static public String hiddenObjects = "other:hiddenobjects";

  static public String addFieldsForCount = "other:addfieldsforcount";


  // Search filter keys

  static public String searchUrl = "other:searchurl";

  static public String searchUrlXPath = "other:searchurlxpath";

  static public String searchFilterSupport = "other:searchfiltersupport";

  static public String searchSupportedOperators = "other:searchsupportedoperators";

  static public String searchFilterName = "other:searchfiltername";

  static public String searchSupportsSpace = "other:searchsupportsspace";


  // Filter keys

  static public String filterName = "other:filtername";

  static public String dateTimeFilter = "other:datetimefilter";

  static public String includeInPassthroughOutput = "other:includeinpassthroughoutput";

  static public String supportsSingleDateTimeFilter = "other:supportssingledatetimefilter";

  static public String isStringArrayFilter = "other:isStringArrayFilter";

  static public String addToUnsupportedByDefault = "other:addToUnsupportedByDefault";

  static public String requiredColumns = "other:requiredcolumns";

  static public String hasEitherRequired = "haseitherrequired";

  static public String eitherRequired = "other:eitherrequired";

  // ----------------------------------------
  // Fields
  // ----------------------------------------

  // set when the last request answered with HTTP 200
  public boolean succeeded = false;

  // ----------------------------------------
  // Life-cycle related methods
  // ----------------------------------------

  /**
   * Initializes the request settings and the error paths of the JSON responses.
   */
  @Override
  public void initialize(RequestContext request) throws ConnectorException {
    currentRequest = request;
    settings = request.createSettings();

    StringUtils.copyInputs(request.getInputs(), settings, false);
    String[] errorMessagePaths = new String[] {"/json/detail", "/json/error_message/", "/json/errors/*/message", "/json/message"};
    String[] errorCodePaths = new String[] {"/json/status", "/json/error/", "/json/code"};
    StringUtils.setErrorPaths(settings, errorMessagePaths, errorCodePaths);

    query = (Query)currentRequest.getObject("query");

    ConnectionParamsBuilder.applyConnectionParams(request, settings);
    connection = (ProviderConnection)request.getObject("connection");
    session = (DriverConnection)connection;
    output = request.getResultRow();
  }

  // ----------------------------------------
  // General Utility Methods
  // ----------------------------------------

  public void sendRequest(RequestContext request, String baseUri, String payload, String method) throws ConnectorException {

    // An OAuth access token or API key is required unless using the transactional API
    String oauthAccessToken = request.getInput("oauthaccesstoken");
    String apikey = request.getInput("apikey");

    if (StringUtils.isNullOrEmpty(oauthAccessToken) && StringUtils.isNullOrEmpty(apikey)
      && !StringUtils.toBoolean(request.getInput("usetransactionalapi"), false))
      throw ErrorFactory2.create(327683, ErrorCategory.DATA_SOURCE, "An OAuth Access Token or API Key are required for all requests to MailChimp.", new Object[0]);

    HttpResponse httpresp = request.createSettings();
    StringUtils.copyInputs(request.getInputs(), httpresp, false);

    // the API key is sent as basic authentication
    if (!StringUtils.isNullOrEmpty(apikey)) {
      httpresp.set("user", "apikey");
      httpresp.set("password", apikey);
    }

    HttpRequest httpreq = new HttpRequest(httpresp, ApiRegistry.getTransportOptions(request));
    httpreq.setUrl(baseUri);
    if (!StringUtils.isNullOrEmpty(oauthAccessToken)) {
      httpreq.setAuthorization("OAuth " + oauthAccessToken);
    }
    HttpRequestWrapper httpRequest = new HttpRequestWrapper(httpreq);

    ResultBodyReader bodyReader = new ResultBodyReader(createResultHandler(request), httpreq.getResponseEncoding());
    httpRequest.setBodyReader(bodyReader);

    if (!StringUtils.isNullOrEmpty(payload)) {
      logRequest(request, "Request: " + payload, 3, LogTypes.REQUEST);
      httpRequest.setBody(payload);
    }

    succeeded = false;
    try {
      httpRequest.execute(method.toUpperCase());

      if (httpRequest.getStatusCode() == 200) {
        succeeded = true;
      }

      if (httpRequest.getContentType() == null || !httpRequest.getContentType().contains("json"))
        throw ErrorFactory2.create(0, ErrorCategory.HTTP, "Invalid response content received from server.", new Object[0]);
    }
    catch (ConnectorException ex) {
      if (httpRequest.getContentType() != null && StringUtils.startsWithIgnoreCase(httpRequest.getContentType(), "text/html")) {
        String resp = bodyReader.getText();
        List messages = new ArrayList();
        Pattern p = Pattern.compile("<p>(.*?)</p>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(resp);

        while (m.find()) {
          String clean = m.group(1).replaceAll("\\s+", " ").trim();
          if (!clean.isEmpty())
            messages.add(clean);
        }
        if (messages.size() == 1) {
          throw ErrorFactory2.create(262149, ErrorCategory.HTTP, (String)messages.get(0), new Object[0]);
        }
        throw ex;
      }
      if (ExceptionUtils.isFatal(ex))
        throw ex;
      String message = StringUtils.getMessage(ex);
      if (httpRequest.getStatusCode() == 404 || StringUtils.startsWith(message, "[error] No message exists with the id", true) || StringUtils.startsWith(message, "[error] No such", true) || (
        httpRequest.getStatusCode() == 400 && StringUtils.contains(message, "There is no html for this template", true))) {
        throw ExceptionUtils.toNotFound(new ErrorMessage(ErrorCategory.HTTP, 262146, message));
      }
      if (StringUtils.toBoolean(request.getInput("usetransactionalapi"), false)) {
        if (httpRequest.getStatusCode() == 401 && StringUtils.contains(message, "Invalid API key", true)) {
          throw ErrorFactory2.create(262147, ErrorCategory.HTTP, "The Transactional API key provided is invalid.", new Object[0]);
        }
      }
      if (httpRequest.getStatusCode() == 204)
        return;
      else
        throw ex;
    }
    finally {
      httpRequest.close();

    }
  }

  // set up result handler
  public JsonResultHandler createResultHandler(RequestContext request) throws ConnectorException {
    String multiItemResponse = request.getInput("multiitemresponse");


    String xpath = "";
    if (StringUtils.toBoolean(multiItemResponse, false)) {
      xpath = request.getInput("xpath").toLowerCase();
    }

    JsonResultHandler resultHandler = new JsonResultHandler(request);
    resultHandler.setContentType("application/json");

    Hashtable colmap = new Hashtable();
    String[] aggregates = StringUtils.split(request.getInput("aggregates"), true, ',');
    String[] aggregatexpaths = StringUtils.split(request.getInput("aggregatexpaths"), true, ',');

    if (!StringUtils.toBoolean(request.getInput("skipmappingcolumnstoelementmap"), false)) {
      if (!StringUtils.isNullOrEmpty(request.getInput("columns"))) {
        String[] columns = StringUtils.split(request.getInput("columns"), true, ',');
        String[] columnxpaths = StringUtils.split(request.getInput("columnxpaths"), true, ',');

        // use lengths for matching...
        if (columns.length != columnxpaths.length ||
          aggregates.length != aggregatexpaths.length )
          throw ErrorFactory2.create(0, ErrorCategory.DATA_SOURCE, "The number of columns must match the number of XPaths.", new Object[0]
          );

        for (int i = 0; i < columns.length; i++)
          colmap.put("/json/" + (xpath.equals("") ? "" : xpath + "/") + columnxpaths[i], columns[i]);
      }
    }
    colmap.put("/json/total_items", "totalrows");
    colmap.put("/json/next_cursor", "next_cursor");

    if (StringUtils.isNullOrEmpty(xpath)) {
      xpath = "/json/";
    }
    String[] xpaths = StringUtils.splitOn(xpath, ";");

    if (aggregates != null) {
      for (String localXpath : xpaths) {
        for (int i = 0; i < aggregates.length; i++)
          colmap.put("/json/" + (localXpath.equals("/json/") ? "" : localXpath + "/") + aggregatexpaths[i], aggregates[i]);
      }
    }

    ArrayList subtables = StringUtils.toArrayList(xpaths);

    //Add sub tables if any
    String subRepeatingElements = request.getInput("subRepeatElementXPaths");
    if (!StringUtils.isNullOrEmpty(subRepeatingElements)) {
      String[] subEls = StringUtils.splitOn(subRepeatingElements, ",");
      for (String subEl : subEls) {
        subtables.add(subEl);
      }
      resultHandler.setMode("RELATIONAL");
      resultHandler.setRelational(true);
      resultHandler.setRootPath(xpath);
    }


    resultHandler.setAllRepeatElementTags(StringUtils.toBoolean(request.getInput("getallrepeatelementtags"), false));
    resultHandler.setColumnMap(colmap);
    resultHandler.setSeparator('_');

    resultHandler.setRepeatElements(subtables);

    return resultHandler;
  }

  public void logRequest(RequestContext request, String message, int logLevel, LogType type) throws ConnectorException {
    ProviderConnection connection = (ProviderConnection)request.getObject("connection");
    ConnectionLog logger = connection.getLog();
    if (logger != null) {
      logger.write(logLevel, type, message);
    }
  }

  /*
  *
  * Retrieves the data center from the OAuth metadata of the access token.
  *
  */
  public static String fetchDataCenter(RequestContext request, String oauthAccessToken, HttpResponse httpresp) throws ConnectorException {

    HttpRequest httpreq = new HttpRequest(httpresp, ApiRegistry.getTransportOptions(request));
    httpreq.setUrl("https://login.mailchimp.com/oauth2/metadata");
    if (!StringUtils.isNullOrEmpty(oauthAccessToken)) {
      httpreq.setAuthorization("OAuth " + oauthAccessToken);
    }
    HttpRequestWrapper httpRequest = new HttpRequestWrapper(httpreq);


    HttpClient httpclient = new HttpClient();

    try {
      JsonRetriever retriever = new JsonRetriever();
      retriever.setJson(true);
      retriever.load(httpclient.getResponse(httpRequest));

      if (retriever.exists("/json/dc/")) {
        retriever.select("/json/dc/");
        String datacenter = retriever.getValue();
        return datacenter.substring(1, datacenter.length() - 1);
      }
      else {
        if (retriever.exists("/json/error_description/")) {
          StringBuilder msg = new StringBuilder();
          retriever.select("/json/error/");
          String code = retriever.getValue();

          msg.append("[").append(code, 1, code.length() - 1).append("] ");

          retriever.select("/json/error_description/");
          String desc = retriever.getValue();
          msg.append(desc, 1, desc.length() - 1);
          throw ExceptionUtils.toException(new ErrorMessage(ErrorCategory.HTTP, 262146, msg.toString()));
        }
        throw ErrorFactory2.create(
          262146, ErrorCategory.HTTP, "Error retriving API endpoint information.", new Object[0]
        );
      }
    }
    finally {
      httpRequest.close();
    }
  }

  /**
   * Builds the endpoint url
   */
  public void buildEndpoint(RequestContext request, CommandType op) throws ConnectorException {

    String res = request.getInput("resource");
    String id = "";
    String datacenter = request.getInput("datacenter");

    if (StringUtils.isNullOrEmpty(res))
      throw ErrorFactory2.createGeneral(0, "No resource specified", new Object[0]);

    if (op == CommandType.UPDATE || op == CommandType.DELETE || op == CommandType.SELECT)
      id = request.getInput("id");
    if (op == CommandType.SP)
      id = request.getInput("id");

    if (StringUtils.toBoolean(request.getInput("usetransactionalapi"), false)) {
      endpointUrl = getApiUrl(request.getInput("apiversion")) + "/" + (StringUtils.isNullOrEmpty(request.getInput("evaluatedurl")) ? res :
        request.getInput("evaluatedurl"));
    }
    else {
      endpointUrl = apiBaseUrl.replace("{dc}", datacenter) + "/" + res +
        (StringUtils.isNullOrEmpty(id) || op == CommandType.SP ? "" : "/" + id);
    }
  }

  public static String getApiUrl(String apiVersion) {
    if (StringUtils.isNullOrEmpty(apiVersion)) {
      return mandrillBaseUrl;
    }
    return StringUtils.replace(mandrillBaseUrl, "/api/1.0", "/api/" + apiVersion);
  }

  protected static void setListDefaults(HttpResponse httpresp) throws ConnectorException {

    httpresp.set("resource", "lists");
    httpresp.set("method", "GET");
    httpresp.set("fields", "lists.id,lists.name");

    httpresp.set("columns", "id,name");
    httpresp.set("columnxpaths", "id,name");

    httpresp.set("aggregates", "");
    httpresp.set("aggregatexpaths", "");

    httpresp.set("xpath", "lists");
    httpresp.set("multiitemresponse", "true");

    httpresp.set("offset", "0");
    httpresp.set("count", "1000");


  }

  /** Whether the request has the credentials that listing the account's lists needs. */
  static boolean hasCredentials(RequestContext request) {
    ProviderConnection connection = (ProviderConnection) request.getObject("connection");
    return !StringUtils.isNullOrEmpty(connection.getProperty("apikey")) || !StringUtils.isNullOrEmpty(connection.getProperty("oauthaccesstoken"));
  }

  protected String getOperationName() throws ConnectorException {
    String operationName = settings.get("operationName");
    if (query != null && query.isProcedureCall() && StringUtils.isNullOrEmpty(operationName))
      operationName = ApiRegistry.getOperationName(query);
    return operationName;
  }

}
