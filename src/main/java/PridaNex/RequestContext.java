package PridaNex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The call of one operation: its inputs, the objects the engine hands it (connection, query, statement,
 * page provider), the rows it commits, and the way it sends requests to the API.
 */
public class RequestContext {
  private final TreeMap<String, String> inputs = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private final Hashtable<String, Object> objects;
  private final List<HashMap> rows;
  private final RequestContext parent;
  private final ResponseHandler handler;
  private final HttpResponse resultRow;
  private HttpResponse response;

  public RequestContext(Map<String, String> inputs, Hashtable<String, Object> objects) {
    this(inputs, objects, null, null);
  }

  private RequestContext(Map<String, String> inputs, Hashtable<String, Object> objects, RequestContext parent,
      ResponseHandler handler) {
    this.inputs.putAll(inputs);
    this.objects = objects;
    this.parent = parent;
    this.handler = handler;
    this.rows = parent == null ? new ArrayList<HashMap>() : parent.rows;
    this.resultRow = new HttpResponse(this);
  }

  public String getInput(String name) {
    return inputs.get(name);
  }

  public String getParameter(String name) {
    return getInput(name);
  }

  public String getParam(String name) {
    return getInput(name);
  }

  public String getString(String name) {
    return getInput(name);
  }

  public Map<String, String> getInputs() {
    return inputs;
  }

  public Object getObject(String name) {
    return objects.get(name);
  }

  public Object getAttribute(String name) {
    return getObject(name);
  }

  public void setObject(String name, Object value) {
    objects.put(name, value);
  }

  /** New empty settings for a request of this operation. */
  public ParameterSet createSettings() {
    return new ParameterSet(this);
  }

  /** The result row: its values are added to the API row being handled when the row is committed. */
  public HttpResponse getResultRow() {
    return resultRow;
  }

  public void setColumn(String name, String value) {
    getResultRow().set(name, value);
  }

  public void setOutput(String name, String value) {
    setColumn(name, value);
  }

  public void put(String name, String value) {
    setColumn(name, value);
  }

  /** Adds the row being built to the result, with the values set on the result row, and starts a new one. */
  public void commitRow() {
    LinkedHashMap row = new LinkedHashMap();
    if (response != null) {
      row.putAll(response.getValues());
    }
    row.putAll(resultRow.getValues());
    rows.add(row);
    resultRow.removeColumns("*");
  }

  public void flushOutputs() {
    commitRow();
  }

  public void complete() {
    commitRow();
  }

  /** The rows committed so far. */
  public List<HashMap> getRows() {
    return rows;
  }

  /**
   * Sends the request the settings describe (resource, verb, postdata, paging, fields) to the API and hands each
   * row of the answer to the handler.
   */
  public void send(ApiRequest op, HttpResponse settings, ResponseHandler handler) throws ConnectorException {
    RequestContext call = subContext(settings.getValues(), handler);
    MailChimpDataSource source = handler instanceof MailChimpDataSource ? (MailChimpDataSource) handler
      : new MailChimpDataSource();
    source.buildEndpoint(call, op.getType());
    boolean transactional = StringUtils.toBoolean(call.getInput("usetransactionalapi"), false);
    String url = source.endpointUrl;
    if (op.getType() == CommandType.SELECT && !transactional && !StringUtils.isNullOrEmpty(call.getInput("id"))) {
      url += "/" + HttpRequest.encode(call.getInput("id"));
    }
    String method = StringUtils.coalesce(call.getInput("httpmethod"), call.getInput("method"));
    if (transactional) {
      method = "POST";
    } else {
      StringBuilder query = new StringBuilder();
      if (op.getType() == CommandType.SELECT) {
        for (String name : new String[] {"fields", "count", "offset", "cursor"}) {
          if (!StringUtils.isNullOrEmpty(call.getInput(name))) {
            query.append(query.length() > 0 ? "&" : "").append(name).append('=').append(HttpRequest.encode(call.getInput(name)));
          }
        }
        String evaluated = call.getInput("evaluatedurl");
        if (evaluated != null && evaluated.indexOf('?') >= 0) {
          query.append(query.length() > 0 ? "&" : "").append(evaluated.substring(evaluated.indexOf('?') + 1));
        }
      }
      if (query.length() > 0) {
        url += (url.indexOf('?') >= 0 ? "&" : "?") + query;
      }
    }
    source.sendRequest(call, url, call.getInput("postdata"), StringUtils.coalesce(method, op.getMethod()));
  }

  public void execute(ApiRequest op, HttpResponse settings, ResponseHandler handler) throws ConnectorException {
    send(op, settings, handler);
  }

  /** A call of this request whose rows go to the handler. */
  RequestContext subContext(Map<String, String> inputs, ResponseHandler handler) {
    return new RequestContext(inputs, objects, this, handler);
  }

  /** Hands one row of an API answer to the handler of this call. */
  void deliver(HttpResponse row) throws ConnectorException {
    RequestContext target = parent == null ? this : parent;
    HttpResponse previous = target.response;
    target.response = row;
    try {
      handler.handleResponse(row);
    } catch (ConnectorException e) {
      throw e;
    } catch (DriverException e) {
      throw ExceptionUtils.wrap(e);
    } finally {
      target.response = previous;
    }
  }

  /** A new row of an API answer, committed into the caller's result. */
  HttpResponse newRow() {
    return new HttpResponse(parent == null ? this : parent);
  }
}
